/*
 * Receives the result of an image download for a chat row and sets the loaded bitmap on the given
 * image view; a failed load leaves the view as it was.
 */
package com.galnotra.sdk;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.teldevo.support.ui.holder.ChatViewHolder;

public final class ImageViewCallback implements ImageDownloader.ImageCallback {
    final ChatViewHolder item;
    final ImageView imageView;

    public ImageViewCallback(ChatViewHolder item, ImageView imageView) {
        this.item = item;
        this.imageView = imageView;
    }

    @Override
    public final void onLoadFailed() {
    }

    @Override
    public final void onImageLoaded(Bitmap result) {
        imageView.setImageBitmap(result);
    }
}
