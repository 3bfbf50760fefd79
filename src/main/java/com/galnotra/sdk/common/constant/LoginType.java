package com.galnotra.sdk.common.constant;

/**
 * Login types; the auth type names the account kind the server checks (0 for the SDK's own).
 */
public enum LoginType {
    TYPE_QUICK_LOGIN(1, 0),
    TYPE_AUTO_LOGIN(2, 0),
    TYPE_GOOGLE_LOGIN(3, 1),
    TYPE_FACEBOOK_LOGIN(4, 2);

    private final int loginType;
    private final int authType;

    LoginType(int loginType, int authType) {
        this.loginType = loginType;
        this.authType = authType;
    }

    public int getLoginType() { return loginType; }

    public int getAuthType() { return authType; }
}
