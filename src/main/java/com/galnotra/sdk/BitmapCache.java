/*
 * LruCache for bitmaps whose entry size is measured in kilobytes, so the maxSize passed in must
 * also be in kilobytes.
 */
package com.galnotra.sdk;

import android.graphics.Bitmap;
import android.util.LruCache;

final class BitmapCache extends LruCache {
    BitmapCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Integer division, so a bitmap under 1024 bytes counts as 0 toward the limit.
     */
    private static int sizeInKb(Bitmap b) {
        return b.getByteCount() / 1024;
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        return sizeInKb((Bitmap) value);
    }
}
