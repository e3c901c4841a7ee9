package biz.talvelor;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

/**
 * class to fetch a new location, as location fetches are blocking,
 * we have to do this in a separate thread.
 *
 */
public final class LocationFetcher implements Runnable {
    
    /**
     * the map that wants the location;
     * must be like this as a runnable does not have a return
     * value (method run() returns void
     */
    private MapCanvas callback;

    /**
     * creates a new location fetcher, with a MapCanvas as
     * an argument for returning the location
     * @param callbackMap the map to return to
     */
    public LocationFetcher(MapCanvas callbackMap) {
        // The map receives the result through setPosition when run finishes.
        callback = callbackMap;
    }


    public final void run() {
        
        // Stays at 0,0 when the fetch fails or gives no coordinates; the callback is still made.
        double[] position = new double[2];
        try {
            Criteria criteria = new Criteria();
            // Accuracy is in metres, and the timeout passed to getLocation below is in seconds.
            criteria.setHorizontalAccuracy(500);
            LocationProvider locationProvider =
                    LocationProvider.getInstance(criteria);
            if (locationProvider == null) {
                throw new LocationException("No location provider meets the criteria");
            }
            Location location = locationProvider.getLocation(60);
            Coordinates coordinates = location.getQualifiedCoordinates();
            if (coordinates != null) {
                position[0] = coordinates.getLatitude();
                position[1] = coordinates.getLongitude();
            }
        }
        catch(LocationException e) {
            e.printStackTrace();
        }
        catch(InterruptedException e) {
            e.printStackTrace();
        }
        
        
        // Runs on the thread executing run, not on the UI thread.
        callback.setPosition(position);
    }
}
