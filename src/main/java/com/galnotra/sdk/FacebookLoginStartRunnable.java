/*
 * Starts a Facebook login with the strategy's read permissions on its current activity, and does
 * nothing when the activity is gone. The outcome arrives through the activity result path, not
 * from this call.
 */
package com.galnotra.sdk;

import android.app.Activity;

import com.facebook.login.LoginManager;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginStrategy;

public final class FacebookLoginStartRunnable implements Runnable {
    /**
     * The Strategy.
     */
    final FacebookLoginStrategy strategy;

    /**
     * Instantiates a new Facebook login start runnable.
     *
     * @param strategy the strategy
     */
    public FacebookLoginStartRunnable(FacebookLoginStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public final void run() {
        Activity activity = strategy.getActivity();
        if (activity != null) {
            LoginManager.getInstance().logInWithReadPermissions(activity,
                    FacebookLoginStrategy.getReadPermissions());
        }
    }
}
