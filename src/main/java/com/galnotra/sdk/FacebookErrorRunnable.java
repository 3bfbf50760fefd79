/*
 * Turns a Facebook login error code into feedback on the strategy's activity, and does nothing
 * when no activity is available.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.widget.Toast;

import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;

public final class FacebookErrorRunnable implements Runnable {
    /**
     * The Strategy.
     */
    final FacebookLoginStrategy strategy;
    /**
     * The Error code.
     */
    final int errorCode;

    /**
     * Instantiates a new Facebook error runnable.
     *
     * @param strategy  the strategy
     * @param errorCode the error code
     */
    public FacebookErrorRunnable(FacebookLoginStrategy strategy, int errorCode) {
        this.strategy = strategy;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        Activity activity = strategy.getActivity();
        if (activity != null) {
            switch (errorCode) {
                case -20:
                    // 取消
                    break;
                case 114:
                    // For code 114 the login name fills both format arguments of the bound-login
                    // string.
                    String accountInfo = strategy.getLoginName();
                    ToastUtils.makeText(activity,
                            activity.getString(com.galnotra.sdk.base.strategy.login.facebook.R.string.lilith_sdk_abroad_err_login_bound,
                                    accountInfo, accountInfo),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // Every other code, including ones with no case here, is passed to
                    // ErrorHandler with the activity.
                    ErrorHandler.handle(activity, errorCode);
                    break;
            }
        }
    }
}
