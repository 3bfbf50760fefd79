package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * Profile of a third-party user; gender is 2 for male, 1 for female, 0 otherwise.
 */
public class ThirdPartyUserInfo implements Serializable {

    private String openId;
    private String accessToken;
    private String name;
    private String avatarUrl;
    private String email;
    private int gender;

    public String getOpenId() { return openId; }

    public void setOpenId(String openId) { this.openId = openId; }

    public String getAccessToken() { return accessToken; }

    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getAvatarUrl() { return avatarUrl; }

    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public int getGender() { return gender; }

    public void setGender(int gender) { this.gender = gender; }
}
