/*
 * Writes error and debug messages to the Android log under one fixed tag, but only after
 * enableDebug(true) has set the shared flag; by default both calls do nothing.
 */
package com.galnotra.sdk;

import android.util.Log;

public final class DebugLog {
    private static boolean debugEnabled = false;

    public static void enableDebug(boolean enable) {
        debugEnabled = enable;
    }

    public static void logError(String message) {
        if (debugEnabled) {
            Log.e("DaiKe", message);
        }
    }

    public static void logDebug(String message) {
        if (debugEnabled) {
            Log.d("DaiKe", message);
        }
    }
}
