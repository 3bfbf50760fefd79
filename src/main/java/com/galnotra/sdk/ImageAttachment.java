/*
 * Mutable holder for an image attachment that pairs a source URI with its decoded bitmap and a
 * placeholder flag. The fields are public, and each setter only assigns.
 */
package com.galnotra.sdk;

import android.graphics.Bitmap;
import android.net.Uri;

public final class ImageAttachment {
    public Bitmap bitmap;
    /**
     * Set only by callers; nothing here derives it from the bitmap or the URI.
     */
    public boolean placeholder;
    public Uri uri;

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final void setUri(Uri uri) {
        this.uri = uri;
    }

    public final void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public final boolean getPlaceholder() {
        return this.placeholder;
    }

    public final Uri getUri() {
        return this.uri;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }
}
