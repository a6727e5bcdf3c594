/*
 * Posted by BaseApplication with true when a network becomes available and with false when it is
 * lost.
 */
package com.dorrinia.android.robohome.event;

public class NetworkStateEvent {

    private boolean connected = false;

    public NetworkStateEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
