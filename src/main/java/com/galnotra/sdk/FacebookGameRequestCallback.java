/*
 * Adapts Facebook game request dialog outcomes into the strategy's login callback as a success
 * flag, code and bundle. A success reports the number of request ids as share_target_count, cancel
 * reports -20, and an error or a null result reports -1 with no bundle. Each report first checks
 * that the callback is set, so with no callback the outcome is dropped, though errors are still
 * logged when a game request tag exists.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.List;

public final class FacebookGameRequestCallback implements FacebookCallback {
    /**
     * The Strategy.
     */
    final FacebookLoginStrategy strategy;

    /**
     * Instantiates a new Facebook game request callback.
     *
     * @param strategy the strategy
     */
    public FacebookGameRequestCallback(FacebookLoginStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * Handle game request result.
     *
     * @param result the result
     */
    private void handleGameRequestResult(GameRequestDialog.Result result) {
        if (result != null) {
            if (FacebookLoginStrategy.getLoginCallback(strategy) != null) {
                // 分享发送成功，使用发送的对象作为分享的个数
                List<String> requests = result.getRequestIds();
                // A success with no request id list still counts, with count 0; three ids give
                // share_target_count 3.
                int count = requests != null ? requests.size() : 0;
                Bundle bundle = new Bundle();
                bundle.putInt("share_target_count", count);
                FacebookLoginStrategy.getLoginCallback(strategy).onResult(true, 0, bundle);
                return;
            }
        }

        // Reached when the result is null, or when it is non-null but the callback is missing, in
        // which case this check also fails and nothing is sent.
        if (FacebookLoginStrategy.getLoginCallback(strategy) != null) {
            FacebookLoginStrategy.getLoginCallback(strategy).onResult(false, -1, null);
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
        // Logging is gated on the game request tag but names the entry by the game request login
        // type, so that type must be set whenever the tag is.
        if (FacebookLoginStrategy.getGameRequestTag(strategy) != null) {
            LogUtils.re(
                    FacebookLoginStrategy.getGameRequestLoginType(strategy).name(),
                    "fb game request error...",
                    error);
        }

        if (FacebookLoginStrategy.getLoginCallback(strategy) != null) {
            FacebookLoginStrategy.getLoginCallback(strategy).onResult(
                    false,
                    -1,
                    null);
        }
    }

    @Override
    public final void onSuccess(Object result) {
        // The cast expects a GameRequestDialog.Result; any other object type throws
        // ClassCastException here.
        handleGameRequestResult((GameRequestDialog.Result) result);
    }
}
