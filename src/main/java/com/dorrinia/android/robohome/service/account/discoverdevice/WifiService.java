package com.dorrinia.android.robohome.service.account.discoverdevice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dorrinia.android.robohome.event.WifiScanEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Lists the Wi-Fi networks the phone can see, for the bind wizard's network step. Bound in-process
 * (LocalBinder). Between startScan and stopScan it asks WifiManager for a scan every
 * SCAN_INTERVAL_MS and posts each result list, and at once the list the phone already has, as a
 * WifiScanEvent on the default EventBus. Unbinding the last client stops the scanning.
 */
public class WifiService extends Service {

    static final long SCAN_INTERVAL_MS = 10000L;

    public class LocalBinder extends Binder {
        public WifiService getService() {
            return WifiService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WifiManager wifiManager;
    private boolean scanning = false;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (scanning && WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                postResults();
            }
        }
    };

    private final Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            if (!scanning) {
                return;
            }
            requestScan();
            handler.postDelayed(this, SCAN_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopScan();
        return false;
    }

    @Override
    public void onDestroy() {
        stopScan();
        super.onDestroy();
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Starts scanning; a second call while scanning does nothing. Without Wi-Fi on the phone the
     * lists posted are empty.
     */
    public void startScan() {
        if (scanning) {
            return;
        }
        scanning = true;
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        postResults();
        handler.post(scanRunnable);
    }

    public void stopScan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        handler.removeCallbacks(scanRunnable);
        try {
            unregisterReceiver(scanReceiver);
        } catch (IllegalArgumentException e) {
            Timber.w(e, "scan receiver was not registered");
        }
    }

    private void requestScan() {
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return;
        }
        try {
            wifiManager.startScan();
        } catch (SecurityException e) {
            Timber.w(e, "Wi-Fi scan not permitted");
        }
    }

    private void postResults() {
        List<ScanResult> results = null;
        if (wifiManager != null) {
            try {
                results = wifiManager.getScanResults();
            } catch (SecurityException e) {
                Timber.w(e, "Wi-Fi scan results not permitted");
            }
        }
        EventBus.getDefault().post(new WifiScanEvent(results != null ? results : new ArrayList<ScanResult>()));
    }
}
