package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Facebook SDK's share photo model (called by short names).
 */
public final class SharePhoto {

    private final Bitmap mBitmap;

    private SharePhoto(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** Builder. */
    public static final class a {
        private Bitmap mBitmap;

        public a a(Bitmap bitmap) {
            mBitmap = bitmap;
            return this;
        }

        public SharePhoto d() {
            return new SharePhoto(mBitmap);
        }
    }
}
