package com.galnotra.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.sdk.common.constant.LoginType;

/**
 * Keeps the last session (for auto login) and each user's third-party accounts.
 */
public final class AccountStore {

    private final SharedPreferences mPrefs;

    public AccountStore(Context context) {
        mPrefs = context.getSharedPreferences("lilith_sdk_accounts", Context.MODE_PRIVATE);
    }

    public ThirdPartyAccount findAccount(long userId, LoginType type) {
        String key = userId + "_" + type.name();
        String openId = mPrefs.getString(key + "_id", null);
        return openId == null ? null : new ThirdPartyAccount(openId, mPrefs.getString(key + "_token", null));
    }

    public void saveAccount(long userId, LoginType type, ThirdPartyAccount account) {
        String key = userId + "_" + type.name();
        mPrefs.edit().putString(key + "_id", account.openId).putString(key + "_token", account.accessToken).apply();
    }

    public long getSessionUid() {
        return mPrefs.getLong("session_uid", 0);
    }

    public String getSessionToken() {
        return mPrefs.getString("session_token", null);
    }

    /** The type the session was logged in with, which an auto login reports. */
    public LoginType getSessionType() {
        return LoginType.valueOf(mPrefs.getString("session_type", LoginType.TYPE_AUTO_LOGIN.name()));
    }

    public void saveSession(long userId, String token, LoginType type) {
        mPrefs.edit().putLong("session_uid", userId).putString("session_token", token).putString("session_type", type.name()).apply();
    }

    public void clearSession() {
        mPrefs.edit().remove("session_uid").remove("session_token").remove("session_type").apply();
    }
}
