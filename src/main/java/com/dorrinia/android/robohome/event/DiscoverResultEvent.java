/*
 * Immutable event carrying the write stage reported by the BLE Wi-Fi provisioner.
 */
package com.dorrinia.android.robohome.event;

import com.dorrinia.android.robohome.service.account.discoverdevice.BleWifiProvisioner.WriteStage;

public final class DiscoverResultEvent {

    private final WriteStage discoverResult;

    public DiscoverResultEvent(WriteStage  discoverResult) {
        this.discoverResult = discoverResult;
    }

    public WriteStage getDiscoverResult() {
        return discoverResult;
    }
}
