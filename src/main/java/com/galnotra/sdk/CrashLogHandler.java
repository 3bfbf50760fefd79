package com.galnotra.sdk;

/**
 * An UncaughtExceptionHandler that only reports exceptions to the CrashReporter.
 */
public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Only reports; the exception is not passed on, so default handling does not run.
     */
    @Override
    public void uncaughtException(final Thread thread, final Throwable error) {
        CrashReporter.report(error);
    }
}
