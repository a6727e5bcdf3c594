/*
 * Stand-in for Umeng analytics (com.umeng.umsdk:common), the members the app calls. The real AAR's classes do not
 * load on a JVM (their bytecode has no stack map frames, so the verifier rejects them), and it would send the app's
 * analytics to Umeng's servers. This one records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    private MobclickAgent() {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public enum EScenarioType {
        E_UM_NORMAL
    }
}
