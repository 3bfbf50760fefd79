package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.Set;

/**
 * The current user: app uid, token, and the login types bound to it.
 */
public class UserInfo {

    private final long appUid;
    private final String appToken;
    private final Set<LoginType> boundTypes;

    public UserInfo(long appUid, String appToken, Set<LoginType> boundTypes) {
        this.appUid = appUid;
        this.appToken = appToken;
        this.boundTypes = boundTypes;
    }

    public long getAppUid() { return appUid; }

    public String getAppToken() { return appToken; }

    public boolean containsLoginType(LoginType type) {
        return boundTypes.contains(type);
    }
}
