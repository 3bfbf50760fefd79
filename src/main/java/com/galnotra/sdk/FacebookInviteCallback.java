/*
 * Maps Facebook app invite dialog outcomes onto the strategy's login callback. A success is
 * reported only when the result bundle carries didComplete, whose int value becomes
 * share_target_count; otherwise, and on errors, the callback gets -1 with no bundle, and cancel
 * gets -20. Every report is skipped when no login callback is set, and invite errors are also
 * logged when an invite tag is set.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.AppInviteDialog;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;
import com.galnotra.sdk.common.util.LogUtils;

public final class FacebookInviteCallback implements FacebookCallback {
    /**
     * The Strategy.
     */
    final FacebookLoginStrategy strategy;

    /**
     * Instantiates a new Facebook invite callback.
     *
     * @param strategy the strategy
     */
    public FacebookInviteCallback(FacebookLoginStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * Handle invite result.
     *
     * @param result the result
     */
    private void handleInviteResult(AppInviteDialog.Result result) {
        if (result != null) {
            if (FacebookLoginStrategy.getLoginCallback(strategy) != null) {
                Bundle bundle = new Bundle();
                Bundle fb = result.getBundle();
                // A null bundle or one without didComplete is reported as a failure, not as a zero
                // count.
                if (fb != null && fb.containsKey("didComplete")) {
                    // 计算完成分享好友个数
                    bundle.putInt("share_target_count", fb.getInt("didComplete"));
                    FacebookLoginStrategy.getLoginCallback(strategy).onResult(true, 0, bundle);
                    return;
                }
            }
        }

        // Reached for a null result or a bundle without didComplete; when the callback is missing
        // this check fails too and nothing is sent.
        if (FacebookLoginStrategy.getLoginCallback(strategy) != null) {
            FacebookLoginStrategy.getLoginCallback(strategy).onResult(false, -1, null);
        }
    }

    @Override
    public final void onCancel() {
        if (FacebookLoginStrategy.getLoginCallback(strategy) != null) {
            // 分享取消
            FacebookLoginStrategy.getLoginCallback(strategy).onResult(false, -20, null);
        }
    }

    @Override
    public final void onError(FacebookException error) {
        // The invite tag gates only the logging; the -1 result below is sent either way.
        if (FacebookLoginStrategy.getInviteTag(strategy) != null) {
            // app邀请失败
            LogUtils.re(FacebookLoginStrategy.getInviteLoginType(strategy).name(), "fb app invite error...", error);
        }

        // 分享错误
        if (FacebookLoginStrategy.getLoginCallback(strategy) != null) {
            FacebookLoginStrategy.getLoginCallback(strategy).onResult(false, -1, null);
        }
    }

    @Override
    public final void onSuccess(Object result) {
        // The cast expects an AppInviteDialog.Result; any other type throws ClassCastException.
        handleInviteResult((AppInviteDialog.Result) result);
    }
}
