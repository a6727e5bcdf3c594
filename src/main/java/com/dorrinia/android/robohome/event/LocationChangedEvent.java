/*
 * Wraps a Location in a location-changed event, read back through getLocation.
 */
package com.dorrinia.android.robohome.event;

import com.dorrinia.android.slamwarelite.Location;

public class LocationChangedEvent {

    private Location location;

    public LocationChangedEvent(Location location, String serial) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
