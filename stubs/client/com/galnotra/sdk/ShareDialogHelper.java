package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

/**
 * Stand-in for the Facebook SDK's share, like and app invite dialogs. show keeps the last shared
 * content readable for a run; like opens the page in the browser and app invite starts the invite
 * screen, each for a result that CallbackManager hands to the callback.
 */
public final class ShareDialogHelper {

    public static final int REQUEST_LIKE = 64207;
    public static final int REQUEST_INVITE = 64208;

    private static Object sLastContent;

    private ShareDialogHelper() {
    }

    public static void show(Activity activity, Object content) {
        Log.i("ShareDialogHelper", "share " + content);
        sLastContent = content;
    }

    public static Object getLastContent() {
        return sLastContent;
    }

    public static void like(Activity activity, CallbackManager callbackManager, String url, FacebookCallback callback) {
        callbackManager.register(REQUEST_LIKE, callback);
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), REQUEST_LIKE);
    }

    public static void appInvite(Activity activity, CallbackManager callbackManager, String url, FacebookCallback callback) {
        callbackManager.register(REQUEST_INVITE, callback);
        activity.startActivityForResult(new Intent("com.facebook.APP_INVITE").putExtra("app_link_url", url), REQUEST_INVITE);
    }
}
