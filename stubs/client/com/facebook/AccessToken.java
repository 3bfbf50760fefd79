package com.facebook;

import java.util.Set;

/**
 * Stand-in for the Facebook SDK's access token (called by short names): the current token, set
 * by a login result.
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
    public static AccessToken a() {
        return sCurrent;
    }

    public static void setCurrent(AccessToken token) {
        sCurrent = token;
    }

    /** The token string. */
    public String b() {
        return mToken;
    }

    /** The granted permissions. */
    public Set<String> d() {
        return mPermissions;
    }

    /** The Facebook user id. */
    public String i() {
        return mUserId;
    }
}
