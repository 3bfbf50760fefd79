package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's login manager: starts the Facebook login screen for a result
 * (request 64206) that CallbackManager turns into the current AccessToken.
 */
public final class ShareManager {

    public static final int REQUEST_LOGIN = 64206;

    private static final ShareManager sInstance = new ShareManager();

    public static ShareManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, hf callback) {
        callbackManager.register(REQUEST_LOGIN, callback);
    }

    public void loginWithPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_LOGIN);
    }

    public void logOut() {
        AccessToken.setCurrent(null);
    }
}
