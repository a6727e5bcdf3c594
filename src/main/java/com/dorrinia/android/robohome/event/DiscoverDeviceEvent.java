/*
 * Wraps one provisioning state from the BLE Wi-Fi provisioner so it can be delivered as a single
 * event object.
 */
package com.dorrinia.android.robohome.event;

import com.dorrinia.android.robohome.service.account.discoverdevice.BleWifiProvisioner.ProvisionState;

public final class DiscoverDeviceEvent {

    private ProvisionState discoverDevice;

    public DiscoverDeviceEvent(ProvisionState discoverDevice) {
        this.discoverDevice = discoverDevice;
    }

    public ProvisionState getDiscoverDevice() {
        return discoverDevice;
    }
}
