package com.facebook.share.widget;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's game request dialog and its result.
 */
public final class GameRequestDialog {

    private GameRequestDialog() {
    }

    public static final class Result {
        private final List<String> mRequestIds;

        public Result(List<String> requestIds) {
            mRequestIds = requestIds;
        }

        public List<String> getRequestIds() {
            return mRequestIds;
        }
    }
}
