/*
 * Abstract callback whose subclasses receive a Location through gotLocation.
 */
package com.symetix.location;

import android.location.Location;

public abstract class LocationResult {
    public abstract void gotLocation(Location location);
}
