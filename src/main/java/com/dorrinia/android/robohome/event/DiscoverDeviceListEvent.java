/*
 * Carries a single BLE device target, set once in the constructor.
 */
package com.dorrinia.android.robohome.event;

import com.dorrinia.android.robohome.service.account.discoverdevice.BleDeviceTarget;

public class DiscoverDeviceListEvent {


    private BleDeviceTarget device;


    public DiscoverDeviceListEvent(BleDeviceTarget device) {
        this.device = device;
    }

    public BleDeviceTarget getDevice() {
        return device;
    }
}
