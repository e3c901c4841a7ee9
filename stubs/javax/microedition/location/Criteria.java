/*
 * Stand-in for the JSR-179 Location API of a phone, which no package served here has: only the
 * members the app calls. See README, "Stand-ins".
 */
package javax.microedition.location;

/**
 * What a location provider is asked to give.
 */
public class Criteria {
    /** Metres; 0 asks for no particular accuracy. */
    int horizontalAccuracy;

    public void setHorizontalAccuracy(int accuracy) {
        horizontalAccuracy = accuracy;
    }
}
