/*
 * Reads cached fixes only. It asks every enabled provider for its last known location and never
 * requests fresh updates, so a result can be old or missing.
 */
package com.general.files;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's location from android.location's LocationManager.
 */
public class GetLocationUpdates {

    public interface LastLocationListner {
        void handleLastLocationListnerCallback(Location mLastLocation);

        void handleLastLocationListnerNOVALUECallback(int REQ_CODE);
    }

    public interface LocationUpdates {
        void onLocationUpdate(Location location);
    }

    Context mContext;
    int REQ_CODE;

    public GetLocationUpdates(Context mContext, int REQ_CODE) {
        this.mContext = mContext;
        this.REQ_CODE = REQ_CODE;
    }

    /**
     * Hands the last known location to the listener at once, or its NOVALUE callback when there
     * is none.
     */
    public void setLastLocationListener(LastLocationListner listener) {
        // Both callbacks run on the caller's thread before this method returns. REQ_CODE is handed
        // back unchanged so a listener can tell requests apart.
        Location location = getLocation();
        if (location != null) {
            listener.handleLastLocationListnerCallback(location);
        } else {
            listener.handleLastLocationListnerNOVALUECallback(REQ_CODE);
        }
    }

    /**
     * The newest of the providers' last known locations, or null.
     */
    public Location getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            // getProviders(true) lists only enabled providers. Example: a GPS fix at time 1000 and
            // a network fix at time 2000 leave the network fix as newest.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            // no location permission: no location
        }
        return newest;
    }
}
