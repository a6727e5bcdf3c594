/*
 * Passes the given context straight to Bugly's CrashReport.initCrashReport to start crash
 * reporting.
 */
package com.dorrinia.android.robohome.util;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * CrashReport简单封装
 */
public class CrashReportInit {

    public static void init(Context context) {
        CrashReport.initCrashReport(context);
    }
}
