package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginManager;
import com.galnotra.sdk.common.util.LogUtils;

/**
 * Logs the account server's answer to the Facebook token sent after login.
 */
public final class DoAfterLoginListener implements ServerRequest.Callback {

    final FacebookLoginManager manager;

    public DoAfterLoginListener(FacebookLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(int state, String content, Bundle extras) {
        ServerRequest.ServerResponse response = ServerRequest.ServerResponse.parse(content);
        LogUtils.d("DoAfterLoginListener", "facebook token sent: " + response.code + " " + response.message);
    }

    @Override
    public final void onFailure(int retCode, Exception e, Bundle extras) {
        LogUtils.re("DoAfterLoginListener", "facebook token not sent: " + retCode, e);
    }
}
