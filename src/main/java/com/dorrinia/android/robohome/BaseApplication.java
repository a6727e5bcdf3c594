/*
 * Sets up app-wide services once, in the process whose name equals the package name. onCreate
 * stores the instance as the static context, then sets up logging, crash reporting, the Weibo SDK,
 * Realm, analytics, the context helper and the area unit. It also starts watching connectivity. On
 * Android N and later, a system network callback posts NetworkStateEvent to the default EventBus.
 * On older versions, a connectivity broadcast receiver is registered instead. onCreate sets the
 * splash preference flag to false, and onTerminate sets it to true.
 */
package com.dorrinia.android.robohome;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import app.cloud.CloudClient;
import app.mqtt.MqttClientManager;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.dorrinia.android.robohome.event.NetworkStateEvent;
import com.dorrinia.android.robohome.manager.ConnectHelper;
import com.dorrinia.android.robohome.manager.ContextHelper;
import com.dorrinia.android.robohome.networkreceiver.NetworkReceiver;
import com.dorrinia.android.robohome.util.AnalyticsHelper;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.CrashReportInit;
import com.dorrinia.android.robohome.util.CrashReportTree;
import com.dorrinia.android.robohome.util.PreferenceHelper;

import io.realm.Realm;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Main application
 */
public class BaseApplication extends MultiDexApplication {

    /**
     * Stays null in secondary processes, because onCreate returns before it assigns this field
     * there; getAppContext then returns null.
     */
    private static BaseApplication instance;

    /**
     * Non-null only while the pre-N broadcast receiver is registered.
     */
    private NetworkReceiver networkReceiver;

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Used only below Android N, where the connectivity-change broadcast stands in for a network
     * callback.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Checks the field and then clears it, so a second call, or a call on N and later where
     * nothing was registered, does nothing.
     */
    public void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // If the process name can't be found, the check is skipped and the full setup runs; a
        // named process other than the package returns before any setup.
        String processName = getProcessName(android.os.Process.myPid());
        if (processName != null) {
            boolean defaultProcess = getPackageName().equals(processName);
            if (!defaultProcess) {
                return;
            }
        }
        CloudClient.setUserAgent(BrandConfig.getInstance().getDisplayName(), "2.1.3");
        instance = this;
        new BaseApplication();
        // From here on, Timber logging goes through the crash-report tree.
        Timber.plant(new CrashReportTree());
        WbSdk.install(this, new AuthInfo(this, "NONE", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // init realm
        Realm.init(this);
        CrashReportInit.init(this);
        // check network
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // The callback is registered with a default request and is not released in the code
            // shown, so it keeps firing for the life of the process.
            connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    EventBus.getDefault().post(new NetworkStateEvent(true));
                    // The connect timer restarts only when the MQTT manager is not suspended, so a
                    // suspended client stays idle when the network returns.
                    if (!MqttClientManager.getInstance().isSuspended()) {
                        ConnectHelper.startTimer();
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    // Losing the network only posts the event; no timer or client state is changed
                    // here.
                    EventBus.getDefault().post(new NetworkStateEvent(false));
                }
            });
        } else {
            registerNetworkReceiver();
        }
        // splash page
        PreferenceHelper.putBoolean(this, "IFSPLASH", false);
        // analytics
        AnalyticsHelper.init(this, false);
        ContextHelper.getInstance().initialize(this);
        // area unit
        AppHelper.loadAreaUnit(this);
    }

    /**
     * Android calls onTerminate only in emulated process environments, so on devices this reset of
     * the splash flag may not run.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        // splash page
        PreferenceHelper.putBoolean(this, "IFSPLASH", true);
    }

    /**
     * Searches the running app processes for a matching pid in a linear scan. Returns null when
     * the system gives no list or no entry matches, and onCreate treats both as the main process.
     */
    private String getProcessName(int pid) {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
        if (processInfoList == null)
            return null;
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }
}
