package com.galnotra.sdk;

import android.app.Activity;

/**
 * An UncaughtExceptionHandler that reports to CrashReporter and then chains to the previous handler.
 */
public final class CrashChainHandler implements Thread.UncaughtExceptionHandler {
    private final Activity activity;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashChainHandler(final Activity activity) {
        this.activity = activity;
    }

    public void setDefaultHandler(final Thread.UncaughtExceptionHandler h) {
        defaultHandler = h;
    }

    /**
     * Reports first, then chains to the handler given to setDefaultHandler, which must be set
     * before any exception arrives because a null handler throws here.
     */
    @Override
    public void uncaughtException(final Thread thread, final Throwable error) {
        // report, then chain
        CrashReporter.report(error);
        defaultHandler.uncaughtException(thread, error);
    }
}
