/*
 * Wraps a Location for delivery as an event, read back through getLocation.
 */
package com.dorrinia.android.robohome.event;

import com.dorrinia.android.slamwarelite.Location;

public class LocationEvent {
    private Location location;

    public LocationEvent(Location location, String serial) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
