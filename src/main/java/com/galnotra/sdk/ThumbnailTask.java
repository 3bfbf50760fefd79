/*
 * A thread that decodes a downsampled thumbnail from a content URI and hands it to the callback on
 * this worker thread. It reads the image bounds, fills ThumbnailUtil.thumbSampleSize from the
 * display width if that is still 0, then decodes with a sample factor derived from both. The
 * context must be an Activity, since it is cast to one for the window manager and content
 * resolver.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

final class ThumbnailTask extends Thread {
    final Context context;
    final Uri uri;
    final ThumbnailUtil.BitmapCallback callback;

    ThumbnailTask(Context context, Uri uri, ThumbnailUtil.BitmapCallback callback) {
        this.context = context;
        this.uri = uri;
        this.callback = callback;
    }

    @Override
    public final void run() {
        super.run();
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 0 means the size has not been computed yet. At density 3.0 and 1080 px width: cell =
        // 132, spacing = 948, size = 316.
        if (ThumbnailUtil.thumbSampleSize == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int cellSize = 44;
            cellSize = (int) (cellSize * dm.density + 0.5);
            int screenWidth = dm.widthPixels;
            int spacing = screenWidth - cellSize;

            ThumbnailUtil.thumbSampleSize = spacing / 3;
        }
        // A 4032x3024 image with size 316 gives max(12, 9) = 12, which the decoder rounds down to
        // 8, so the result is 504x378. Images smaller than the size give 0 and decode at full
        // size.
        int scale = Math.max(options.outWidth / ThumbnailUtil.thumbSampleSize,
                             options.outHeight / ThumbnailUtil.thumbSampleSize
        );

        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        // b stays null if the URI cannot be opened or the data does not decode, and the callback
        // still receives that null.
        Bitmap b = null;
        try (InputStream inputStream = ((Activity) context).getContentResolver().openInputStream(uri)) {
            b = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null != callback) {
            callback.onBitmapLoaded(b);
        }
    }
}
