/*
 * Stand-in for the JSR-179 Location API of a phone: only the members the app calls.
 */
package javax.microedition.location;

/**
 * Thrown when no location can be had.
 */
public class LocationException extends Exception {
    public LocationException(String message) {
        super(message);
    }
}
