package com.facebook;

import java.util.Set;

/**
 * Stand-in for the Facebook SDK's access token: the current token, set by a login result.
 */
public final class AccessToken {

    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;
    private final Set<String> mPermissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        mToken = token;
        mUserId = userId;
        mPermissions = permissions;
    }

    /** The current token, or null. */
    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    /** The token string. */
    public String getToken() {
        return mToken;
    }

    /** The granted permissions. */
    public Set<String> getPermissions() {
        return mPermissions;
    }

    /** The Facebook user id. */
    public String getUserId() {
        return mUserId;
    }
}
