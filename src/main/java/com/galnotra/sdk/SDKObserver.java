package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

/**
 * Receives the results of login, bind and payment; added with LilithSDK.addSDKObserver.
 */
public abstract class SDKObserver {

    protected void onLoginFinish(long appUid, String appToken, LoginType loginType) {
    }

    protected void onLoginFailed(LoginType loginType, int errCode) {
    }

    protected void onBindFinish(boolean success, long appUid, String appToken, LoginType loginType) {
    }

    protected void onPayFinish(boolean success, int price, String itemID, PayType payType) {
    }
}
