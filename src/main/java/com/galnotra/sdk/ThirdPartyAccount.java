package com.galnotra.sdk;

/**
 * A third-party account (Google or Facebook) kept for one SDK user.
 */
public final class ThirdPartyAccount {

    public final String openId;
    public final String accessToken;

    public ThirdPartyAccount(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }
}
