package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

/**
 * The logged-in user (manager 0 of SdkContext): logs in and binds through the account server and
 * tells the observers.
 */
public final class LoginSession {

    public long userId;
    public String token;
    private final Set<LoginType> mBoundTypes = EnumSet.noneOf(LoginType.class);
    final List<SDKObserver> mObservers = new CopyOnWriteArrayList<>();

    public UserInfo getUserInfo() {
        return token == null ? null : new UserInfo(userId, token, EnumSet.copyOf(mBoundTypes));
    }

    /**
     * Quick, auto or third-party login, or with bind a bind of the third-party account to the
     * current user; on success account is kept for the user.
     */
    public void login(final LoginType type, final boolean bind, Map<String, String> params, final ThirdPartyAccount account, final LoginCallback done) {
        String path;
        if (bind) {
            path = "/api/sdk/bind";
        } else if (type == LoginType.TYPE_QUICK_LOGIN) {
            path = "/api/sdk/login/quick";
        } else if (type == LoginType.TYPE_AUTO_LOGIN) {
            path = "/api/sdk/login/auto";
        } else {
            path = "/api/sdk/login/third";
        }
        final SdkContext context = SdkContext.getInstance();
        // The call's own params win over the common ones, so auto login sends the stored session.
        Map<String, String> all = new HashMap<>();
        context.addCommonParams(all);
        all.putAll(params);
        all.put("type", type.name());
        context.getServerRequest().post(path, all, new ServerRequest.Callback() {
            @Override
            public void onSuccess(int state, String content, Bundle extras) {
                ServerRequest.ServerResponse response = ServerRequest.ServerResponse.parse(content);
                if (!response.isSuccess()) {
                    fail(type, bind, response.code, done);
                    return;
                }
                userId = response.data.optLong("uid");
                token = response.data.optString("token");
                mBoundTypes.clear();
                JSONArray bound = response.data.optJSONArray("bound");
                for (int i = 0; bound != null && i < bound.length(); i++) {
                    mBoundTypes.add(LoginType.valueOf(bound.optString(i)));
                }
                AccountStore store = (AccountStore) context.getStore(0);
                // Auto login and bind keep the session's login type; auto login reports it.
                LoginType sessionType = bind || type == LoginType.TYPE_AUTO_LOGIN ? store.getSessionType() : type;
                store.saveSession(userId, token, sessionType);
                if (account != null) {
                    store.saveAccount(userId, type, account);
                }
                for (SDKObserver observer : mObservers) {
                    if (bind) {
                        observer.onBindFinish(true, userId, token, type);
                    } else {
                        observer.onLoginFinish(userId, token, sessionType);
                    }
                }
                if (type == LoginType.TYPE_FACEBOOK_LOGIN) {
                    ((BaseLoginManager) context.getManager(1)).handleCommand("doAfterLogin");
                }
                if (done != null) {
                    done.onCallback(true, 0, null);
                }
            }

            @Override
            public void onFailure(int retCode, Exception e, Bundle extras) {
                fail(type, bind, -1, done);
            }
        });
    }

    public void fail(LoginType type, boolean bind, int code, LoginCallback done) {
        for (SDKObserver observer : mObservers) {
            if (bind) {
                observer.onBindFinish(false, userId, token, type);
            } else {
                observer.onLoginFailed(type, code);
            }
        }
        if (done != null) {
            done.onCallback(false, code, null);
        }
    }

    public void logout() {
        userId = 0;
        token = null;
        mBoundTypes.clear();
        ((AccountStore) SdkContext.getInstance().getStore(0)).clearSession();
    }
}
