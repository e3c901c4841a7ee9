/*
 * Stand-in for the JSR-179 Location API of a phone, whose GPS is a device this machine lacks.
 * The position comes from the system properties location.latitude and location.longitude, in
 * degrees; while they are unset there is no fix. location.accuracy, in metres, is how close the
 * phone's GPS can get; a finer accuracy asked for finds no provider. See README, "Stand-ins".
 */
package javax.microedition.location;

/**
 * Gives the phone's position.
 */
public class LocationProvider {
    private LocationProvider() {
    }

    /**
     * @return null when the GPS can't meet the accuracy asked for
     */
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        String accuracy = System.getProperty("location.accuracy");
        // With location.accuracy set, a null criteria throws NullPointerException here, unlike
        // JSR-179, which takes null as the default criteria.
        if (accuracy != null && criteria.horizontalAccuracy > 0
            && criteria.horizontalAccuracy < Integer.parseInt(accuracy)) {
            return null;
        }
        return new LocationProvider();
    }

    /**
     * @param timeout seconds to wait for a fix; the stand-in answers at once
     */
    public Location getLocation(int timeout) throws LocationException, InterruptedException {
        // The timeout is unchecked here, whereas JSR-179 throws IllegalArgumentException for 0 or
        // below -1.
        String latitude = System.getProperty("location.latitude");
        String longitude = System.getProperty("location.longitude");
        if (latitude == null || longitude == null) {
            throw new LocationException("No position fix");
        }
        try {
            return new Location(new QualifiedCoordinates(Double.parseDouble(latitude),
                Double.parseDouble(longitude)));
        } catch (NumberFormatException e) {
            throw new LocationException("Bad position: " + latitude + "," + longitude);
        }
    }
}
