/*
 * Wraps a Runnable and sends it to one of three places: the shared worker executor, the
 * main-thread handler, or, when a delay is set, the TaskWorker scheduler that later passes it to
 * one of the first two. init must run once before any submit, since it fills the static executor,
 * handler and scheduler and starts the scheduler loop on the executor.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Executor;

public final class TaskRunner {
    public static Executor workExecutor = null;
    public static Handler mainHandler = null;
    public static DelayedWorker<TaskRunner> scheduler = null;
    /**
     * runOnMain is 1 after runOnMainThread and 0 otherwise; TaskWorker reads it through getMode.
     */
    protected int runOnMain = 0;
    protected int delayMillis = 0;
    protected final Runnable task;

    private TaskRunner(Runnable task) {
        this.task = task;
    }

    public static TaskRunner wrap(Runnable task) {
        return new TaskRunner(task);
    }

    public static void init(Context context, Executor executor) {
        workExecutor = executor;
        mainHandler = new Handler(context.getMainLooper());
        scheduler = new TaskWorker(context);
        executor.execute(scheduler);
    }

    public final TaskRunner runOnMainThread(int delayMillis) {
        runOnMain = 1;
        this.delayMillis = delayMillis;
        return this;
    }

    protected final Runnable getTask() {
        return task;
    }

    protected final int getMode() {
        return runOnMain;
    }

    public final TaskRunner setTimeout(int timeoutMillis) {
        delayMillis = 15000;
        return this;
    }

    public final void submit() {
        if (task != null) {
            // delayed tasks go through the scheduler, the rest run right away
            if (delayMillis > 0) {
                scheduler.enqueue(this, delayMillis);
            } else if (runOnMain == 0) {
                workExecutor.execute(task);
            } else {
                mainHandler.post(task);
            }
        }
    }
}
