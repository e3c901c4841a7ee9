/*
 * Stand-in for the JSR-179 Location API of a phone: only the members the app calls.
 */
package javax.microedition.location;

/**
 * One position fix.
 */
public class Location {
    private final QualifiedCoordinates coordinates;

    Location(QualifiedCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }
}
