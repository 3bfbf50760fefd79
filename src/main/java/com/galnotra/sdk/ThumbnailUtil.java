/*
 * Starts thumbnail loads and holds thumbSampleSize, the target thumbnail edge in pixels shared by
 * every ThumbnailTask; 0 means it has not been computed yet.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

public final class ThumbnailUtil {
    public static int thumbSampleSize = 0;

    // Always converts the fixed 44dp cell size, whatever dp is passed.
    private static int dpToPx(int dp, float density) {
        return (int) (44.0F * density + 0.5);
    }

    /**
     * Each call starts a new thread, and the callback runs on that thread, so any UI update must
     * be posted by the caller.
     */
    public static void loadThumbnail(Context context, Uri uri, final BitmapCallback callback) {
        Log.e("TAG", "uri:" + uri.toString());
        new ThumbnailTask(context, uri, callback).start();
    }

    /**
     * Uses the same formula as ThumbnailTask: screen width minus the cell size in pixels, divided
     * by 3.
     */
    private static void computeSampleSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int cellSize = 44;
        cellSize = dpToPx(cellSize, dm.density);
        int screenWidth = dm.widthPixels;
        int spacing = screenWidth - cellSize;

        thumbSampleSize = spacing / 3;
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
