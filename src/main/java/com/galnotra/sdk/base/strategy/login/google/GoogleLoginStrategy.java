package com.galnotra.sdk.base.strategy.login.google;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.GoogleErrorRunnable;
import com.galnotra.sdk.GoogleLoginTask;
import com.galnotra.sdk.GoogleSignInResultCallback;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.LoginSession;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ThirdPartyAccount;
import com.galnotra.sdk.common.constant.LoginType;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Google sign-in for login or bind, hosted by activity: signs out, starts the sign-in intent
 * (20001), and hands the account to the login session.
 */
public class GoogleLoginStrategy {

    private static final int SIGN_IN_CANCELLED = 12501;

    private final Activity mActivity;
    private final boolean mBind;
    private final Map<String, String> mParams = new HashMap<>();
    private final Bundle mOpenIdBundle = new Bundle();
    private final Bundle mTokenBundle = new Bundle();
    private GoogleApiClient mGoogleApiClient;
    private GoogleLoginTask mTask;

    public GoogleLoginStrategy(Activity activity, boolean bind) {
        mActivity = activity;
        mBind = bind;
    }

    public void startLogin() {
        mGoogleApiClient = new GoogleApiClient(mActivity);
        mTask = new GoogleLoginTask(this, "google_login");
        SdkContext.getInstance().register(mTask);
        signIn();
    }

    private void signIn() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new GoogleSignInResultCallback(this));
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getLoginName() {
        return "Google";
    }

    /**
     * A login failure leaves the login screen open for another choice; a bind ends either way.
     */
    public void notifyPreLoginFinish(boolean success, int code, Map<String, String> params) {
        LoginSession session = (LoginSession) SdkContext.getInstance().getManager(0);
        LoginCallback done = new LoginCallback() {
            @Override
            public void onCallback(boolean ok, int errCode, Bundle data) {
                if (!ok) {
                    new GoogleErrorRunnable(GoogleLoginStrategy.this, errCode).run();
                }
                if (ok || mBind) {
                    mActivity.finish();
                }
            }
        };
        if (success) {
            session.login(LoginType.TYPE_GOOGLE_LOGIN, mBind, params, new ThirdPartyAccount(
                    mOpenIdBundle.getString("third_party_open_id"), mTokenBundle.getString("third_party_access_token")), done);
        } else {
            session.fail(LoginType.TYPE_GOOGLE_LOGIN, mBind, code, done);
        }
    }

    public static GoogleApiClient getGoogleApiClient(GoogleLoginStrategy strategy) {
        return strategy.mGoogleApiClient;
    }

    public static GoogleLoginTask getTimeoutTask(GoogleLoginStrategy strategy) {
        return strategy.mTask;
    }

    public static Map<String, String> getParams(GoogleLoginStrategy strategy) {
        return strategy.mParams;
    }

    public static Bundle getOpenIdBundle(GoogleLoginStrategy strategy) {
        return strategy.mOpenIdBundle;
    }

    public static Bundle getTokenBundle(GoogleLoginStrategy strategy) {
        return strategy.mTokenBundle;
    }

    /**
     * A cancelled sign-in fails with -20, any other status with -22 (account not valid).
     */
    public static void handleSignInFailure(GoogleLoginStrategy strategy, Status status) {
        strategy.notifyPreLoginFinish(false, status.getStatusCode() == SIGN_IN_CANCELLED ? -20 : -22, strategy.mParams);
    }

    public static void onResolutionSuccess(GoogleLoginStrategy strategy) {
        strategy.signIn();
    }
}
