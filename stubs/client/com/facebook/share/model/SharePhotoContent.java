package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's photo share content (called by short names).
 */
public final class SharePhotoContent {

    private final SharePhoto mPhoto;

    private SharePhotoContent(SharePhoto photo) {
        mPhoto = photo;
    }

    public SharePhoto getPhoto() {
        return mPhoto;
    }

    /** Builder. */
    public static final class a {
        private SharePhoto mPhoto;

        public a a(SharePhoto photo) {
            mPhoto = photo;
            return this;
        }

        public SharePhotoContent b() {
            return new SharePhotoContent(mPhoto);
        }
    }
}
