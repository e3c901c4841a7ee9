/*
 * Stand-in for the JSR-179 Location API of a phone: only the members the app calls.
 */
package javax.microedition.location;

/**
 * A point in degrees.
 */
public class Coordinates {
    private final double latitude;
    private final double longitude;

    /**
     * Unlike JSR-179, checks no latitude or longitude range.
     */
    Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
