/*
 * Loads images by URL through a static memory cache that ImageLoadTask also writes to, sending
 * misses to a background task. init must run before load or getInstance, because it creates both
 * the cache and the instance.
 */
package com.galnotra.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.OutputStream;

public final class ImageDownloader {
    private static ImageDownloader instance;
    static LruCache<String, Bitmap> memoryCache;

    private ImageDownloader() {
    }

    /**
     * Downloads into the AppCache entry for the URL, then decodes from that entry; returns null
     * when the download fails.
     */
    private static Bitmap downloadBitmap(String imageUrl) {
        OutputStream out = AppCache.getInstance().openOutputStream(imageUrl);
        // Fails fast when the API client has not been initialized.
        ApiClient.getInstance();
        boolean res = ApiClient.download(imageUrl, out);
        if (res) {
            return BitmapFactory.decodeStream(AppCache.getInstance().openInputStream(imageUrl));
        } else {
            return null;
        }
    }

    public static synchronized void init() {
        // Sizes are in kilobytes to match BitmapCache.sizeOf: a 256 MB heap gives 262144 KB, and
        // so a 32768 KB cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // Each call replaces the cache and instance, dropping every bitmap cached so far.
        memoryCache = new BitmapCache(cacheSize);

        instance = new ImageDownloader();
    }

    public static ImageDownloader getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ImageDownloader did not initialized.");
        }
        return instance;
    }

    /**
     * On a hit the callback runs synchronously on the caller's thread before load returns; on a
     * miss, ImageLoadTask reports later.
     */
    public final void load(String url, ImageCallback callback) {
        Bitmap bitmap = memoryCache.get(url);
        if (null == bitmap) {
            TaskRunner.wrap(new ImageLoadTask(this, url, callback)).submit();
        } else {
            callback.onImageLoaded(bitmap);
        }
    }

    public interface ImageCallback {
        void onLoadFailed();
        void onImageLoaded(Bitmap result);
    }
}
