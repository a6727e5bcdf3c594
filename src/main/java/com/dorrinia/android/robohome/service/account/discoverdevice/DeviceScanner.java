/*
 * Keeps the list of devices found in one scan session. Found callbacks are accepted only while
 * scanning, duplicates are dropped by Bluetooth address, and each new device is posted on the
 * EventBus. stopScan clears the list, so a later scan reports the same devices again.
 */
package com.dorrinia.android.robohome.service.account.discoverdevice;

import android.content.Context;

import com.dorrinia.android.robohome.event.DiscoverDeviceListEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DeviceScanner {
    public ArrayList<BleDeviceTarget> devices = new ArrayList<>();
    private boolean scanning = false;
    private DeviceDiscoveryManager discoverer;
    public boolean isScanning() {
        return scanning;
    }

    public DeviceScanner(Context context) {
        devices.clear();
        discoverer = new DeviceDiscoveryManager(context);
        discoverer.setDiscoverListener(new DiscoverBase.DiscoverListener() {
            @Override
            public void onDiscoverStarted(DiscoverBase discoverer) {

            }

            @Override
            public void onDiscoverStopped(DiscoverBase discoverer) {

            }

            @Override
            public void onDeviceFound(DiscoverBase discoverer, BleDeviceTarget target) {
                // Callbacks that arrive after stopScan are ignored, because scanning is cleared
                // first.
                if (!isScanning()) {
                    return;
                }
                for (BleDeviceTarget t: devices) {
                    if (target.getDevice().getAddress().equals(t.getDevice().getAddress())) {
                        return;
                    }
                }
                devices.add(target);
                EventBus.getDefault().post(new DiscoverDeviceListEvent(target));
            }
        });
    }

    public void startScan() {
        // Set before starting, so the first found callback is accepted.
        scanning = true;
        discoverer.startDiscovery();
    }

    public void stopScan() {
        scanning = false;
        discoverer.stopDiscovery();
        devices.clear();
    }
}
