/*
 * Downloads the image at the given URL, bounded to the larger screen dimension, and passes the
 * bitmap to the strategy's bitmap handler.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;

public final class FacebookScreenshotRunnable implements Runnable {
    /**
     * The Strategy.
     */
    final FacebookLoginStrategy strategy;
    /**
     * The Url.
     */
    final String url;

    /**
     * Instantiates a new Facebook screenshot runnable.
     *
     * @param strategy the strategy
     * @param url      the url
     */
    public FacebookScreenshotRunnable(FacebookLoginStrategy strategy, String url) {
        this.strategy = strategy;
        this.url = url;
    }

    @Override
    public final void run() {
        // 1024 is used only when the strategy has no activity to measure.
        int maxSize = 1024;
        Activity activity = strategy.getActivity();
        if (activity != null) {
            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Display.getSize exists from API level 13; older devices fall back to the width and
            // height getters. On a 1080x1920 screen the bound becomes 1920.
            if (Build.VERSION.SDK_INT >= 13) {
                Point point = new Point();
                display.getSize(point);
                maxSize = Math.max(point.x, point.y);
            } else {
                maxSize = Math.max(display.getWidth(), display.getHeight());
            }
        }

        // The same bound is used for width and height, so the image fits whichever orientation it
        // has.
        FacebookLoginStrategy.onBitmapLoaded(strategy, BitmapLoader.load(url, maxSize, maxSize));
    }
}
