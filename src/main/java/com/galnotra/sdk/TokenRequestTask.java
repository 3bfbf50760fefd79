package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginManager;

import java.util.Map;

/**
 * Runs on the SDK worker thread: hands the user's Facebook token to the account server.
 */
public final class TokenRequestTask implements Runnable {

    final FacebookLoginManager manager;
    final Map<String, Object> params;
    final DoAfterLoginListener listener;

    public TokenRequestTask(FacebookLoginManager manager, Map<String, Object> params, DoAfterLoginListener listener) {
        this.manager = manager;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public final void run() {
        SdkContext.getInstance().addCommonParams(params);
        SdkContext.getInstance().getServerRequest().post("/api/sdk/fb/token", params, listener);
    }
}
