package com.galnotra.sdk.common.util;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Logs an error with its cause.
     */
    public static void re(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
