/*
 * Stand-in for the JSR-179 Location API of a phone: only the members the app calls.
 */
package javax.microedition.location;

/**
 * Coordinates as a location fix gives them.
 */
public class QualifiedCoordinates extends Coordinates {
    QualifiedCoordinates(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
