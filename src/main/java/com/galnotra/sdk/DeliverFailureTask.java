/*
 * Runnable that reports to an ImageLoadTask's callback that its image could not be loaded.
 */
package com.galnotra.sdk;

final class DeliverFailureTask implements Runnable {
    final ImageLoadTask task;

    DeliverFailureTask(ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.callback.onLoadFailed();
    }
}
