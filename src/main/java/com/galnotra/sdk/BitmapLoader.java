package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnotra.sdk.common.util.LogUtils;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a bitmap from a picked image or from a URL; null when it can't be read.
 */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    public static Bitmap load(Activity activity, Intent data) {
        if (activity == null || data == null || data.getData() == null) {
            return null;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogUtils.re("BitmapLoader", "load picked image failed", e);
            return null;
        }
    }

    /**
     * Decodes the image at url, sampled down so neither side is much above maxWidth by maxHeight.
     */
    public static Bitmap load(String url, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = new URL(url).openStream()) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            try (InputStream in = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            LogUtils.re("BitmapLoader", "load " + url + " failed", e);
            return null;
        }
    }
}
