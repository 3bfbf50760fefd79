package com.galnotra.sdk;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's game request dialog; a is its result (called by short names).
 */
public final class sk {

    private sk() {
    }

    public static final class a {
        private final List<String> mRequestIds;

        public a(List<String> requestIds) {
            mRequestIds = requestIds;
        }

        public List<String> getRequestIds() {
            return mRequestIds;
        }
    }
}
