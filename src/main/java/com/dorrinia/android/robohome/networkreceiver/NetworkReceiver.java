package com.dorrinia.android.robohome.networkreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.mqtt.MqttClientManager;

import com.dorrinia.android.robohome.event.NetworkStateEvent;
import com.dorrinia.android.robohome.manager.ConnectHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Network changes below Android N, where BaseApplication registers this for CONNECTIVITY_ACTION
 * instead of a NetworkCallback. It does what that callback does: a network that comes up posts
 * NetworkStateEvent(true) and restarts the connect timer unless MQTT is suspended; losing the
 * network posts NetworkStateEvent(false).
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        boolean connected = false;
        if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
            connected = info != null && info.isConnected();
        }
        EventBus.getDefault().post(new NetworkStateEvent(connected));
        if (connected && !MqttClientManager.getInstance().isSuspended()) {
            ConnectHelper.startTimer();
        }
    }
}
