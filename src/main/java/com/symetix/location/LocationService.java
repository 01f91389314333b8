/*
 * Looks up the last known fix of every enabled provider, keeps the one with the newest timestamp,
 * and passes it, or null when none exists, to locationResult synchronously on the calling thread.
 */
package com.symetix.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Hands the newest last-known location of the enabled providers (or null) to a LocationResult.
 */
public class LocationService {

    private Context context;
    private LocationResult locationResult;

    public LocationService(Context context, LocationResult locationResult) {
        this.context = context;
        this.locationResult = locationResult;
    }

    public void onUpdateLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Example: gps at time 1000 and network at 2000 yields the network fix.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the loop stops, but the callback still runs with what
            // was found so far, possibly null.
            e.printStackTrace();
        }
        locationResult.gotLocation(best);
    }
}
