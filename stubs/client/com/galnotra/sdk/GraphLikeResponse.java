package com.galnotra.sdk;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's like dialog result.
 */
public final class GraphLikeResponse {

    private GraphLikeResponse() {
    }

    public static final class LikeResult {
        private final Bundle mBundle;

        public LikeResult(Bundle bundle) {
            mBundle = bundle;
        }

        public Bundle getBundle() {
            return mBundle;
        }
    }
}
