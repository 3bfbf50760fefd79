/*
 * Runs forever on the executor that TaskRunner.init gives it, taking each TaskRunner that takeNext
 * returns and dispatching its task to the worker executor for mode 0 or to the main handler
 * otherwise.
 */
package com.galnotra.sdk;

import android.content.Context;

public final class TaskWorker extends DelayedWorker<TaskRunner> {
    public TaskWorker(Context context) {
        super(context);
    }

    @Override
    protected final void runLoop() {
        while (true) {
            try {
                TaskRunner runner = this.takeNext();
                int mode = runner.getMode();
                if (mode == 0) {
                    TaskRunner.workExecutor.execute(runner.getTask());
                } else {
                    TaskRunner.mainHandler.post(runner.getTask());
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
