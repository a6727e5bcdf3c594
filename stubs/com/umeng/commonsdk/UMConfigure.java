/*
 * Stand-in for the Umeng common SDK (com.umeng.umsdk:common), the members the app calls. The real AAR's classes do
 * not load on a JVM (their bytecode has no stack map frames, so the verifier rejects them), and it would send the
 * app's analytics to Umeng's servers. This one records nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setEncryptEnabled(boolean enabled) {
    }
}
