/*
 * Adapts DiscoverBase onto one BleDiscoverer built from the context. startDiscovery installs the
 * listener before starting so no early result is missed, and stopDiscovery and cancel both just
 * stop it.
 */
package com.dorrinia.android.robohome.service.account.discoverdevice;

import android.content.Context;

/**
 * Device Discovery Manager
 */
public class DeviceDiscoveryManager extends DiscoverBase {
    private BleDiscoverer discoverer;

    public DeviceDiscoveryManager(Context context) {
        discoverer = new BleDiscoverer(context);
    }

    @Override
    public void startDiscovery(DiscoverListener listener) {
        discoverer.setDiscoverListener(listener);
        discoverer.startDiscovery();
    }

    @Override
    public void stopDiscovery() {
        discoverer.stopDiscovery();
    }

    @Override
    public void cancel() {
        discoverer.stopDiscovery();
    }
}
