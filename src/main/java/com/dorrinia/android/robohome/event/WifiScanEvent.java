/*
 * Carries a list of Wi-Fi scan results by reference; getScanResults returns that same list, not a
 * copy.
 */
package com.dorrinia.android.robohome.event;

import android.net.wifi.ScanResult;

import java.util.List;

public class WifiScanEvent {

    private List<ScanResult> scanResults;

    public WifiScanEvent(List<ScanResult> scanResults) {
        this.scanResults = scanResults;
    }

    public List<ScanResult> getScanResults() {
        return scanResults;
    }
}
