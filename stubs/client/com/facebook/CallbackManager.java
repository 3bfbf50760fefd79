package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.galnotra.sdk.GraphLikeResponse;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.galnotra.sdk.ShareDialogHelper;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Stand-in for the Facebook SDK's callback manager: hands each activity result of a Facebook
 * dialog (login, like, app invite, game request) to the callback registered for its request code.
 * A result other than RESULT_OK is a cancel; an "error" extra is an error.
 */
public final class CallbackManager {

    private final SparseArray<FacebookCallback> mCallbacks = new SparseArray<>();

    public void register(int requestCode, FacebookCallback callback) {
        mCallbacks.put(requestCode, callback);
    }

    /** Handles one activity result; false when no callback is registered for requestCode. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback callback = mCallbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
        } else if (data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else if (requestCode == LoginManager.REQUEST_LOGIN) {
            ArrayList<String> granted = data.getStringArrayListExtra("granted_permissions");
            AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"),
                    new HashSet<>(granted == null ? new ArrayList<String>() : granted));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(token);
        } else if (requestCode == ShareDialogHelper.REQUEST_LIKE) {
            callback.onSuccess(new GraphLikeResponse.LikeResult(data.getExtras()));
        } else if (requestCode == ShareDialogHelper.REQUEST_INVITE) {
            callback.onSuccess(new AppInviteDialog.Result(data.getExtras()));
        } else {
            callback.onSuccess(new GameRequestDialog.Result(data.getStringArrayListExtra("request_ids")));
        }
        return true;
    }
}
