/*
 * Runnable that hands a loaded bitmap to the callback of the ImageLoadTask that produced it;
 * ImageLoadTask posts it through TaskRunner.
 */
package com.galnotra.sdk;

import android.graphics.Bitmap;

final class DeliverBitmapTask implements Runnable {
    final Bitmap bitmap;

    final ImageLoadTask task;

    DeliverBitmapTask(ImageLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        task.callback.onImageLoaded(bitmap);
    }
}
