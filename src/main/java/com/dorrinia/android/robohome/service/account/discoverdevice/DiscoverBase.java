package com.dorrinia.android.robohome.service.account.discoverdevice;

/**
 * A way of finding robots nearby to bind (BleDiscoverer scans Bluetooth LE;
 * DeviceDiscoveryManager wraps one). Found robots, and the start and end of a discovery, go to
 * the DiscoverListener.
 *
 * A subclass starts discovering in startDiscovery() or in startDiscovery(DiscoverListener),
 * whichever suits it, and overrides that one: each of the two defaults hands over to the other.
 */
public abstract class DiscoverBase {

    public enum DiscoverStatus {
        WORKING,
        STOPPED,
        ERROR
    }

    public interface DiscoverListener {
        void onDiscoverStarted(DiscoverBase discoverer);

        void onDiscoverStopped(DiscoverBase discoverer);

        void onDeviceFound(DiscoverBase discoverer, BleDeviceTarget target);
    }

    /**
     * Progress of handing the Wi-Fi settings to a found robot.
     */
    public interface DiscoverLogger {
        void onError(String message);

        void onWifiInfoSent();

        void onSuccess();
    }

    private DiscoverListener discoverListener;

    public void setDiscoverListener(DiscoverListener listener) {
        this.discoverListener = listener;
    }

    public DiscoverListener getDiscoverListener() {
        return discoverListener;
    }

    /**
     * Starts discovering and reports to the listener set with setDiscoverListener.
     */
    public void startDiscovery() {
        startDiscovery(discoverListener);
    }

    /**
     * Makes listener the one reported to and starts discovering.
     */
    public void startDiscovery(DiscoverListener listener) {
        setDiscoverListener(listener);
        startDiscovery();
    }

    public abstract void stopDiscovery();

    /**
     * Gives up the discovery; by default the same as stopDiscovery().
     */
    public void cancel() {
        stopDiscovery();
    }
}
