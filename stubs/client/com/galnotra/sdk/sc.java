package com.galnotra.sdk;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's app invite dialog; b is its result (called by short names).
 */
public final class sc {

    private sc() {
    }

    public static final class b {
        private final Bundle mBundle;

        public b(Bundle bundle) {
            mBundle = bundle;
        }

        public Bundle getBundle() {
            return mBundle;
        }
    }
}
