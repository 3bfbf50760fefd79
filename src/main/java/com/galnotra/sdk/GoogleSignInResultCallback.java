/*
 * When a Google API result arrives, launches the Google sign-in intent on the strategy's activity
 * with request code 20001, whose result GoogleLoginTask handles. The received result is not
 * examined, so any result leads to a sign-in attempt. If no intent comes back, or the activity or
 * API client is missing, the pre-login ends at once with -1 and the strategy's params.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy;

public final class GoogleSignInResultCallback implements ResultCallback {
    /**
     * The Strategy.
     */
    final GoogleLoginStrategy strategy;

    /**
     * Instantiates a new Google sign in result callback.
     *
     * @param strategy the strategy
     */
    public GoogleSignInResultCallback(GoogleLoginStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * Start sign in.
     */
    private void startSignIn() {
        // Same launch steps as onResult; the request code must stay 20001 to match
        // GoogleLoginTask.
        Intent signIntent = Auth.GoogleSignInApi.getSignInIntent(GoogleLoginStrategy.getGoogleApiClient(strategy));
        if (signIntent != null) {
            Activity activity = strategy.getActivity();
            if (activity != null && GoogleLoginStrategy.getGoogleApiClient(strategy) != null) {
                activity.startActivityForResult(signIntent, 20001);
            } else {
                strategy.notifyPreLoginFinish(false, -1, GoogleLoginStrategy.getParams(strategy));
            }
        } else {
            strategy.notifyPreLoginFinish(false, -1, GoogleLoginStrategy.getParams(strategy));
        }
    }

    @Override
    public final void onResult(@NonNull Result result) {
        Intent signIntent = Auth.GoogleSignInApi.getSignInIntent(GoogleLoginStrategy.getGoogleApiClient(strategy));
        if (signIntent != null) {
            Activity activity = strategy.getActivity();
            // Both the activity and the API client are required; either one missing ends the
            // pre-login with -1.
            if (activity != null && GoogleLoginStrategy.getGoogleApiClient(strategy) != null) {
                // 20001 must match the code GoogleLoginTask.onActivityResult checks, or the
                // sign-in result is never handled there.
                activity.startActivityForResult(signIntent, 20001);
            } else {
                strategy.notifyPreLoginFinish(false, -1, GoogleLoginStrategy.getParams(strategy));
            }
        } else {
            strategy.notifyPreLoginFinish(false, -1, GoogleLoginStrategy.getParams(strategy));
        }
    }
}
