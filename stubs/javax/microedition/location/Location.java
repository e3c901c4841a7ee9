/*
 * Stand-in for the JSR-179 Location API of a phone: only the members the app calls.
 */
package javax.microedition.location;

/**
 * One position fix and the time it was taken.
 */
public class Location {
    private final QualifiedCoordinates coordinates;
    private final long timestamp;

    Location(QualifiedCoordinates coordinates, long timestamp) {
        this.coordinates = coordinates;
        this.timestamp = timestamp;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
