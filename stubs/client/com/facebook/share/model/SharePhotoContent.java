package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's photo share content.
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
    public static final class Builder {
        private SharePhoto mPhoto;

        public Builder addPhoto(SharePhoto photo) {
            mPhoto = photo;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(mPhoto);
        }
    }
}
