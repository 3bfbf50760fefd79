package com.facebook.share.widget;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's app invite dialog and its result.
 */
public final class AppInviteDialog {

    private AppInviteDialog() {
    }

    public static final class Result {
        private final Bundle mBundle;

        public Result(Bundle bundle) {
            mBundle = bundle;
        }

        public Bundle getBundle() {
            return mBundle;
        }
    }
}
