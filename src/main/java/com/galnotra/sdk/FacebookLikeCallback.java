/*
 * Reports the outcome of a Facebook like action through the strategy's login callback. A success
 * payload needs object_is_liked in the result bundle and is reshaped into like_is_liked and
 * like_total_count; cancel maps to -20 and errors to -1. Errors are also logged when a like tag is
 * set.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;
import com.galnotra.sdk.common.util.LogUtils;

public final class FacebookLikeCallback implements FacebookCallback {
    /**
     * The Strategy.
     */
    final FacebookLoginStrategy strategy;

    /**
     * Instantiates a new Facebook like callback.
     *
     * @param strategy the strategy
     */
    public FacebookLikeCallback(FacebookLoginStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * Handle like result.
     *
     * @param result the result
     */
    private void handleLikeResult(GraphLikeResponse.LikeResult result) {
        // When the result is null, no callback is made at all.
        if (result != null) {
            if (FacebookLoginStrategy.getLoginCallback(strategy) != null) {
                Bundle b = result.getBundle();
                if (b != null && b.containsKey("object_is_liked")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("like_is_liked", b.getBoolean("object_is_liked"));
                    // like_count is read without a key check, so a bundle lacking it reports
                    // like_total_count 0, the Bundle default.
                    bundle.putInt("like_total_count", b.getInt("like_count"));
                    FacebookLoginStrategy.getLoginCallback(strategy).onResult(true, 0, bundle);
                    return;
                }
            }

            // Reached when the bundle is null or lacks object_is_liked; if the callback is
            // missing, nothing is sent.
            if (FacebookLoginStrategy.getLoginCallback(strategy) != null) {
                FacebookLoginStrategy.getLoginCallback(strategy).onResult(false, -1, null);
            }
        }
    }

    @Override
    public final void onCancel() {
        if (FacebookLoginStrategy.getLoginCallback(strategy) != null) {
            FacebookLoginStrategy.getLoginCallback(strategy).onResult(false, -20, null);
        }
    }

    @Override
    public final void onError(FacebookException error) {
        if (FacebookLoginStrategy.getLikeTag(strategy) != null) {
            LogUtils.re(FacebookLoginStrategy.getLikeLoginType(strategy).name(), "fb like error...", error);
        }

        if (FacebookLoginStrategy.getLoginCallback(strategy) != null) {
            FacebookLoginStrategy.getLoginCallback(strategy).onResult(false, -1, null);
        }
    }

    @Override
    public final void onSuccess(Object result) {
        // The cast expects a GraphLikeResponse.LikeResult; any other type throws
        // ClassCastException.
        handleLikeResult((GraphLikeResponse.LikeResult) result);
    }
}
