/*
 * Wraps a bitmap as Facebook photo share content, shows it through ShareDialogHelper on the
 * strategy's activity, then recycles the bitmap and reports success with code 0 and no bundle.
 */
package com.galnotra.sdk;

import android.graphics.Bitmap;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;

public final class FacebookSharePhotoRunnable implements Runnable {
    /**
     * The Strategy.
     */
    final FacebookLoginStrategy strategy;
    /**
     * The Bitmap.
     */
    final Bitmap bitmap;

    /**
     * Instantiates a new Facebook share photo runnable.
     *
     * @param strategy the strategy
     * @param bitmap   the bitmap
     */
    public FacebookSharePhotoRunnable(FacebookLoginStrategy strategy, Bitmap bitmap) {
        this.strategy = strategy;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

        // The bitmap is recycled right after show returns, so it cannot be used after this
        // runnable has run.
        ShareDialogHelper.show(strategy.getActivity(), content);
        bitmap.recycle();
        // Success is reported once show returns, without waiting for an outcome from the share
        // itself.
        if (FacebookLoginStrategy.getLoginCallback(strategy) != null) {
            // 分享成功
            FacebookLoginStrategy.getLoginCallback(strategy).onResult(true, 0, null);
        }
    }
}
