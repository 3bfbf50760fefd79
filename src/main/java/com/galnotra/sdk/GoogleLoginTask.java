/*
 * Handles the activity results of a Google sign-in flow and turns them into a pre-login result for
 * GoogleLoginStrategy. Request code 20001 carries the sign-in result: on success the account id
 * and id token are written into the strategy's params, open id bundle and token bundle before
 * notifyPreLoginFinish reports them. Request code 20002 either continues through
 * onResolutionSuccess or ends with -20. release disconnects the API client and unregisters the
 * timeout task.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.galnotra.sdk.base.strategy.login.google.GoogleLoginStrategy;

public final class GoogleLoginTask extends LoginTask {
    /**
     * The Strategy.
     */
    final GoogleLoginStrategy strategy;

    /**
     * Instantiates a new Google login task.
     *
     * @param strategy the strategy
     * @param threadId the thread id
     */
    public GoogleLoginTask(GoogleLoginStrategy strategy, String threadId) {
        super(threadId);
        this.strategy = strategy;
    }

    @Override
    protected final void release() {
        // Each release step is skipped when the strategy does not hold that object.
        if (GoogleLoginStrategy.getGoogleApiClient(strategy) != null) {
            GoogleLoginStrategy.getGoogleApiClient(strategy).disconnect();
        }

        if (GoogleLoginStrategy.getTimeoutTask(strategy) != null) {
            SdkContext.getInstance().unregister(GoogleLoginStrategy.getTimeoutTask(strategy));
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 20001: sign-in intent result
        if (requestCode == 20001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A null result reports -1 along with the params as they stand.
            if (result == null) {
                strategy.notifyPreLoginFinish(false, -1, GoogleLoginStrategy.getParams(strategy));
                return;
            }
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                // A successful result without an account is still reported as a failure, -1.
                if (account == null) {
                    strategy.notifyPreLoginFinish(false, -1, GoogleLoginStrategy.getParams(strategy));
                } else {
                    String userId = account.getId();
                    String idToken = account.getIdToken();

                    // The params map belongs to the strategy and is the one passed to
                    // notifyPreLoginFinish, so these keys must be set before that call.
                    GoogleLoginStrategy.getParams(strategy).put("player_id", userId);
                    GoogleLoginStrategy.getParams(strategy).put("pass", idToken);
                    GoogleLoginStrategy.getOpenIdBundle(strategy).putString("third_party_open_id", userId);
                    GoogleLoginStrategy.getTokenBundle(strategy).putString("third_party_access_token", idToken);

                    strategy.notifyPreLoginFinish(true, 0, GoogleLoginStrategy.getParams(strategy));
                }
            } else {
                // Unsuccessful statuses are handed to the strategy with their Status instead of
                // being reported here.
                GoogleLoginStrategy.handleSignInFailure(strategy, result.getStatus());
            }
        } else if (requestCode == 20002) {
            // Any result other than RESULT_OK, including backing out, reports -20, the code the
            // error runnables leave silent as cancel.
            if (resultCode == Activity.RESULT_OK) {
                GoogleLoginStrategy.onResolutionSuccess(strategy);
            } else {
                strategy.notifyPreLoginFinish(false, -20, GoogleLoginStrategy.getParams(strategy));
            }
        }
    }
}
