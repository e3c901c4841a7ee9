/*
 * Stand-in for the JSR-179 Location API of a phone, whose GPS is a device this machine lacks.
 * The position comes from the system properties location.latitude and location.longitude, in
 * degrees; while they are unset there is no fix. See README, "Stand-ins".
 */
package javax.microedition.location;

/**
 * Gives the phone's position.
 */
public class LocationProvider {
    private LocationProvider() {
    }

    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        return new LocationProvider();
    }

    /**
     * @param timeout seconds to wait for a fix; the stand-in answers at once
     */
    public Location getLocation(int timeout) throws LocationException, InterruptedException {
        String latitude = System.getProperty("location.latitude");
        String longitude = System.getProperty("location.longitude");
        if (latitude == null || longitude == null) {
            throw new LocationException("No position fix");
        }
        try {
            return new Location(new QualifiedCoordinates(Double.parseDouble(latitude),
                Double.parseDouble(longitude)), System.currentTimeMillis());
        } catch (NumberFormatException e) {
            throw new LocationException("Bad position: " + latitude + "," + longitude);
        }
    }
}
