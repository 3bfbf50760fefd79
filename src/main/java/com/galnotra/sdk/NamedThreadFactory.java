/*
 * Makes non-daemon, normal-priority threads named pool-N-thread-M, where N numbers factories
 * across the process and M numbers threads within one factory, e.g. the first factory's second
 * thread is pool-1-thread-2. All threads share one ErrorThreadGroup that passes uncaught
 * exceptions to this factory's handler.
 */
package com.galnotra.sdk;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    private static final AtomicInteger poolCounter = new AtomicInteger(1);
    private final AtomicInteger threadCounter = new AtomicInteger(1);
    final CrashLogHandler errorHandler = new CrashLogHandler();
    private final ThreadGroup group = new ErrorThreadGroup(this, "workerGroup");
    private final String namePrefix = "pool-" + poolCounter.getAndIncrement() + "-thread-";

    @Override
    public final Thread newThread(Runnable r) {
        final Thread t = new Thread(group, r, namePrefix + threadCounter.getAndIncrement(), 0L);
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        if (t.getPriority() != Thread.NORM_PRIORITY) {
            t.setPriority(Thread.NORM_PRIORITY);
        }
        return t;
    }
}
