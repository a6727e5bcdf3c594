/*
 * A Timber tree that posts the throwable of a log call to Bugly as a caught exception when the
 * priority is anything but VERBOSE or DEBUG; calls without a throwable are dropped, and the tag
 * and message are never sent.
 */
package com.dorrinia.android.robohome.util;

import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import timber.log.Timber;


/**
 * 将VERBOSE/DEBUG以外级别日志中的异常上报到CrashReport
 */
public final class CrashReportTree extends Timber.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG || t == null) {
            return;
        }

        // TODO 其他priority的错误?
        CrashReport.postCatchedException(t);
    }
}
