/*
 * Receives a download result for the full-screen image viewer. Either outcome hides the progress
 * bar. The photo view then shows the bitmap or falls back to the default chat image.
 */
package com.galnotra.sdk;

import android.graphics.Bitmap;
import android.view.View;

import com.teldevo.support.R;
import com.teldevo.support.activity.ImageBrowseActivity;

public final class ImageBrowseCallback implements ImageDownloader.ImageCallback {
    final ImageBrowseActivity activity;

    public ImageBrowseCallback(ImageBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoadFailed() {
        ImageBrowseActivity.getProgressBar(this.activity).setVisibility(View.GONE);
        ImageBrowseActivity.getPhotoView(this.activity).setImageResource(R.drawable.dk__chat_default_image);
    }

    @Override
    public final void onImageLoaded(Bitmap result) {
        ImageBrowseActivity.getProgressBar(this.activity).setVisibility(View.GONE);
        // A null bitmap on the success path is handled like a failure and gets the same default
        // image as onLoadFailed.
        if (result != null) {
            ImageBrowseActivity.getPhotoView(this.activity).setImageBitmap(result);
        } else {
            ImageBrowseActivity.getPhotoView(this.activity).setImageResource(R.drawable.dk__chat_default_image);
        }
    }
}
