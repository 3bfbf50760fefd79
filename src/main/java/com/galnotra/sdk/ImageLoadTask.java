/*
 * Resolves one image URL that missed the memory cache. It first tries the disk cache, and
 * otherwise downloads into it and decodes from there. A result is stored in
 * ImageDownloader.memoryCache and delivered by posting DeliverBitmapTask, or DeliverFailureTask,
 * through TaskRunner.
 */
package com.galnotra.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ImageLoadTask implements Runnable {
    final ImageDownloader downloader;
    /**
     * The image URL, used both as the download address and as the cache key.
     */
    final String key;
    final ImageDownloader.ImageCallback callback;

    ImageLoadTask(ImageDownloader downloader, String key, ImageDownloader.ImageCallback callback) {
        this.downloader = downloader;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Bitmap bitmap;
        // null means nothing is cached; a cached file that decodes to null also leads to a fresh
        // download.
        InputStream in = AppCache.getInstance().openInputStream(key);
        if (in != null) {
            bitmap = BitmapFactory.decodeStream(in);
            close(in);
        } else {
            bitmap = null;
        }
        if (bitmap == null) {
            OutputStream out = AppCache.getInstance().openOutputStream(key);
            // Fails fast when the API client has not been initialized.
            ApiClient.getInstance();
            boolean downloaded = ApiClient.download(key, out);
            // The output is closed before the entry is reopened so the decoder reads the complete
            // downloaded file.
            close(out);
            if (downloaded) {
                in = AppCache.getInstance().openInputStream(key);
                bitmap = BitmapFactory.decodeStream(in);
                close(in);
            }
        }
        if (bitmap != null) {
            // Stores only when absent, keeping any bitmap another task already cached for the same
            // key.
            if (ImageDownloader.memoryCache.get(key) == null) {
                ImageDownloader.memoryCache.put(key, bitmap);
            }

            // The callback is never invoked directly here; it runs when the posted task runs.
            TaskRunner.wrap(new DeliverBitmapTask(this, bitmap)).runOnMainThread(1).submit();
        } else {
            TaskRunner.wrap(new DeliverFailureTask(this)).runOnMainThread(1).submit();
        }
    }

    /**
     * Ignores null streams and only logs close failures.
     */
    private static void close(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
