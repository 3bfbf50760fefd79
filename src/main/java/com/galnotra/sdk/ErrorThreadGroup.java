/*
 * Thread group for the factory's worker threads that hands each uncaught exception first to the
 * factory's CrashLogHandler and then to ThreadGroup's default handling.
 */
package com.galnotra.sdk;

final class ErrorThreadGroup extends ThreadGroup {
    final NamedThreadFactory factory;

    ErrorThreadGroup(NamedThreadFactory factory, String name) {
        super(name);
        this.factory = factory;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        factory.errorHandler.uncaughtException(t, e);
        super.uncaughtException(t, e);
    }
}
