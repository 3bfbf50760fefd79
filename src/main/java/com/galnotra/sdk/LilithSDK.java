package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.login.LoginManager;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.galvadex.jijiagpob.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The publisher SDK's facade for the game: login, account switch, bind, payment, Facebook calls,
 * browser, customer support and reports. The SDK's crash handler is installed with the first
 * login, once the SDK has an activity.
 */
public final class LilithSDK {

    private static final String TAG = "LilithSDK";
    private static final LilithSDK sInstance = new LilithSDK();

    Locale mLocale;
    int mOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    int mLoginBackground;
    SDKRemoteCallback mHostCallback;

    private LilithSDK() {
    }

    public static LilithSDK getInstance() {
        return sInstance;
    }

    static LoginSession session() {
        return (LoginSession) SdkContext.getInstance().getManager(0);
    }

    public void init(Application application) {
        SdkContext.getInstance().init(application);
        LilithSdk.initialize(application, application.getString(R.string.lilith_sdk_app_id), DeviceUtils.getAndroidId(application), null);
    }

    /**
     * Locale and orientation of the SDK's own screens.
     */
    public void setLocale(Locale locale) {
        mLocale = locale;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void unInit() {
        SdkContext.getInstance().release();
    }

    public void addSDKObserver(SDKObserver observer) {
        session().mObservers.add(observer);
    }

    public void removeSDKObserver(SDKObserver observer) {
        session().mObservers.remove(observer);
    }

    public void reportResume(Activity activity) {
        AttributionClient.onResume(activity);
    }

    public void reportPause(Activity activity) {
        AttributionClient.onPause(activity);
    }

    /**
     * Logs in again with the stored session; without one, or when the server refuses it, shows the
     * login screen.
     */
    public void startLogin(final Activity activity) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (!(previous instanceof CrashChainHandler)) {
            CrashChainHandler crashHandler = new CrashChainHandler(activity);
            crashHandler.setDefaultHandler(previous);
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
        AccountStore store = (AccountStore) SdkContext.getInstance().getStore(0);
        if (store.getSessionToken() == null) {
            host(activity, "login", null, null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("app_uid", String.valueOf(store.getSessionUid()));
        params.put("app_token", store.getSessionToken());
        session().login(LoginType.TYPE_AUTO_LOGIN, false, params, null, new LoginCallback() {
            @Override
            public void onCallback(boolean success, int code, Bundle data) {
                if (!success) {
                    session().logout();
                    host(activity, "login", null, null);
                }
            }
        });
    }

    public void setDefaultLoginBackground(int resId) {
        mLoginBackground = resId;
    }

    public void startSwitchAccount(Activity activity) {
        session().logout();
        LoginManager.getInstance().logOut();
        host(activity, "login", null, null);
    }

    public void startPay(Activity activity, final String itemId, String channel) {
        final PayType payType = PayType.fromChannel(channel);
        new BasePayStrategy(itemId, channel, payType, new BasePayStrategy.PayStrategyCallback() {
            @Override
            public void onStart(BasePayStrategy strategy) {
                LogUtils.d(TAG, "pay started: " + itemId);
            }

            @Override
            public void onFinish(BasePayStrategy strategy, boolean success, int price) {
                for (SDKObserver observer : session().mObservers) {
                    observer.onPayFinish(success, price, itemId, payType);
                }
            }
        }).startPay();
    }

    public void bindLogin(Activity activity, LoginType loginType) {
        host(activity, "bind", loginType.name(), null);
    }

    public void facebookLikeWithBrowser(Activity activity, String url) {
        host(activity, "like", url, null);
    }

    public void facebookSharePhoto(Activity activity) {
        host(activity, "photo", null, null);
    }

    public void facebookShareLink(Activity activity, String linkUrl, String previewUrl, String title, String description) {
        Bundle content = new Bundle();
        content.putString("link", linkUrl);
        content.putString("picture", previewUrl);
        content.putString("title", title);
        content.putString("description", description);
        ShareDialogHelper.show(activity, content);
    }

    public void facebookAppInvite(Activity activity, String url, SDKRemoteCallback callback) {
        host(activity, "invite", url, callback);
    }

    public void startBrowserActivity(Activity activity, String url, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    /**
     * The role Bundle goes to the support SDK as properties; then its FAQ home opens.
     */
    public void showFAQs(Activity activity, Bundle role) {
        setSupportProperties(role);
        LilithSdk.start(activity);
    }

    /**
     * The role Bundle goes to the support SDK as properties; then the chat opens, or the ticket
     * form when no ticket is ongoing.
     */
    public void showConversation(Activity activity, Bundle role) {
        setSupportProperties(role);
        Sdk.openHelp(activity);
    }

    private static void setSupportProperties(Bundle role) {
        LilithSdk.EventProperties properties = new LilithSdk.EventProperties();
        for (String key : role.keySet()) {
            properties.putString(key, role.getString(key));
        }
        LilithSdk.setProperties(properties);
    }

    public void showRate(Activity activity, String url, Bundle extras) {
        startBrowserActivity(activity, url, extras);
    }

    /**
     * Null until a login has finished.
     */
    public UserInfo queryCurrentUserInfo() {
        return session().getUserInfo();
    }

    public void report(String eventName, String eventToken, String[] values) {
        AttributionClient.trackEvent(eventName, eventToken, values);
    }

    /**
     * Opens the SDK's screen in mode; the screen hosts the third-party flows and receives their
     * activity results.
     */
    private void host(Activity activity, String mode, String arg, SDKRemoteCallback callback) {
        mHostCallback = callback;
        activity.startActivity(new Intent(activity, LoginActivity.class).putExtra("mode", mode).putExtra("arg", arg));
    }
}
