/*
 * Static wrapper around the MobclickAgent analytics SDK. init configures the SDK and sets a flag.
 * The lifecycle and event forwarders check that flag and do nothing until init has run, so calls
 * made earlier are dropped rather than reaching the SDK. The two map builders produce parameter
 * maps for onEventWithParams.
 */
package com.dorrinia.android.robohome.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {
    /**
     * Set only by init and never cleared. Every forwarding method checks it before touching the
     * SDK.
     */
    private static boolean initialized = false;


    /**
     * Passes null for every string argument of UMConfigure.init, turns on log encryption, picks
     * the normal scenario type and leaves uncaught exceptions to other handlers. Only after all of
     * that does it mark the helper initialized.
     */
    public static void init(Context context, boolean debug) {
        //初始化友盟基础库
        UMConfigure.init(context, null, null, UMConfigure.DEVICE_TYPE_PHONE, null);

        // 设置日志加密
        UMConfigure.setEncryptEnabled(true);
        // 选用普通场景类型
        MobclickAgent.setScenarioType(context,
                MobclickAgent.EScenarioType.E_UM_NORMAL);
        //禁止友盟捕获未处理异常
        MobclickAgent.setCatchUncaughtExceptions(false);
        initialized = true;
    }

    public static void onResume(Context c) {
        if (!initialized) {
            return;
        }
        MobclickAgent.onResume(c);
    }

    public static void onEvent(Context c, String event) {
        if (!initialized) {
            return;
        }
        MobclickAgent.onEvent(c, event);
    }

    public static void onEventWithParams(Context c, String event,
                                         Map<String, String> params) {
        if (!initialized) {
            return;
        }
        MobclickAgent.onEvent(c, event, params);
    }

    public static void onPause(Context c) {
        if (!initialized) {
            return;
        }
        MobclickAgent.onPause(c);
    }

    /**
     * Builds the map through an anonymous HashMap subclass whose instance initializer does the
     * put. For example, singleEntryMap("from", "home") gives {from=home}.
     */
    public static HashMap<String, String> singleEntryMap(final String key,
                                                         final String value) {
        return new HashMap<String, String>() {{
            put(key, value);
        }};
    }

    /**
     * Uses the same pattern with three puts in order. A repeated key keeps its last value, so
     * passing key1 equal to key3 leaves two entries holding value2 and value3.
     */
    public static HashMap<String, String> threeEntryMap(final String key1,
                                                        final String value1, final String key2, final String value2,
                                                        final String key3, final String value3) {
        return new HashMap<String, String>() {{
            put(key1, value1);
            put(key2, value2);
            put(key3, value3);
        }};
    }
}
