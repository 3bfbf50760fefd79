package com.galnotra.sdk.base.strategy.login.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.galnotra.sdk.FacebookActivityResultTask;
import com.galnotra.sdk.FacebookErrorRunnable;
import com.galnotra.sdk.FacebookInviteCallback;
import com.galnotra.sdk.FacebookLikeCallback;
import com.galnotra.sdk.FacebookLoginStartRunnable;
import com.galnotra.sdk.FacebookSharePhotoRunnable;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.LoginSession;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.ShareDialogHelper;
import com.galnotra.sdk.ThirdPartyAccount;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facebook login or bind, like, app invite and photo share, hosted by activity, whose results
 * reach the callback manager through the registered FacebookActivityResultTask.
 */
public class FacebookLoginStrategy {

    private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "email", "user_friends");

    private final Activity mActivity;
    private final boolean mBind;
    private final SDKRemoteCallback mCallback;
    private final LoginType mLoginType = LoginType.TYPE_FACEBOOK_LOGIN;
    private final Map<String, String> mParams = new HashMap<>();
    private final CallbackManager mCallbackManager = new CallbackManager();
    private final FacebookActivityResultTask mReceiver;

    private final FacebookCallback mLoginResultCallback = new FacebookCallback() {
        @Override
        public void onSuccess(Object result) {
            AccessToken token = (AccessToken) result;
            mParams.put("player_id", token.getUserId());
            mParams.put("pass", token.getToken());
            notifyPreLoginFinish(true, 0, mParams);
        }

        @Override
        public void onCancel() {
            notifyPreLoginFinish(false, -20, mParams);
        }

        @Override
        public void onError(FacebookException error) {
            LogUtils.re(mLoginType.name(), "fb login error...", error);
            notifyPreLoginFinish(false, -1, mParams);
        }
    };

    public FacebookLoginStrategy(Activity activity, boolean bind, SDKRemoteCallback callback) {
        mActivity = activity;
        mBind = bind;
        mCallback = callback;
        mReceiver = new FacebookActivityResultTask(this, "facebook");
        SdkContext.getInstance().register(mReceiver);
    }

    public void startLogin() {
        LoginManager.getInstance().registerCallback(mCallbackManager, mLoginResultCallback);
        SdkContext.getInstance().getThreadPool().getMainHandler().post(new FacebookLoginStartRunnable(this));
    }

    public void like(String url) {
        ShareDialogHelper.like(mActivity, mCallbackManager, url, new FacebookLikeCallback(this));
    }

    public void appInvite(String url) {
        ShareDialogHelper.appInvite(mActivity, mCallbackManager, url, new FacebookInviteCallback(this));
    }

    /**
     * Picks an image (request 1001); FacebookActivityResultTask loads it and onBitmapLoaded shares it.
     */
    public void sharePhoto() {
        mActivity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 1001);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getLoginName() {
        return "Facebook";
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
                    new FacebookErrorRunnable(FacebookLoginStrategy.this, errCode).run();
                }
                if (ok || mBind) {
                    mActivity.finish();
                }
            }
        };
        if (success) {
            session.login(mLoginType, mBind, params, new ThirdPartyAccount(params.get("player_id"), params.get("pass")), done);
        } else {
            session.fail(mLoginType, mBind, code, done);
        }
    }

    public static CallbackManager getCallbackManager(FacebookLoginStrategy strategy) {
        return strategy.mCallbackManager;
    }

    public static FacebookActivityResultTask getReceiver(FacebookLoginStrategy strategy) {
        return strategy.mReceiver;
    }

    public static List<String> getReadPermissions() {
        return READ_PERMISSIONS;
    }

    public static SDKRemoteCallback getLoginCallback(FacebookLoginStrategy strategy) {
        return strategy.mCallback;
    }

    public static Object getLogger(FacebookLoginStrategy strategy) {
        return strategy.mLoginType;
    }

    public static LoginType getLoginType(FacebookLoginStrategy strategy) {
        return strategy.mLoginType;
    }

    public static Object getGameRequestTag(FacebookLoginStrategy strategy) {
        return strategy.mLoginType;
    }

    public static LoginType getGameRequestLoginType(FacebookLoginStrategy strategy) {
        return strategy.mLoginType;
    }

    public static Object getInviteTag(FacebookLoginStrategy strategy) {
        return strategy.mLoginType;
    }

    public static LoginType getInviteLoginType(FacebookLoginStrategy strategy) {
        return strategy.mLoginType;
    }

    public static Object getLikeTag(FacebookLoginStrategy strategy) {
        return strategy.mLoginType;
    }

    public static LoginType getLikeLoginType(FacebookLoginStrategy strategy) {
        return strategy.mLoginType;
    }

    /**
     * Shares the bitmap on the main thread (a null bitmap fails with -1), then ends the host.
     */
    public static void onBitmapLoaded(final FacebookLoginStrategy strategy, final Bitmap bitmap) {
        SdkContext.getInstance().getThreadPool().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    new FacebookSharePhotoRunnable(strategy, bitmap).run();
                } else if (strategy.mCallback != null) {
                    strategy.mCallback.onResult(false, -1, null);
                }
                strategy.mActivity.finish();
            }
        });
    }
}
