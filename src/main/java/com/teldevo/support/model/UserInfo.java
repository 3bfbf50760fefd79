package com.teldevo.support.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user a device login is made for: id, name, email and custom properties.
 */
public final class UserInfo implements Parcelable {
    private final String userId;
    private final String name;
    private final String email;
    private final JSONObject properties;

    public UserInfo(String userId, String name, String email, JSONObject properties) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.properties = properties;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public JSONObject getProperties() {
        return properties;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(properties == null ? null : properties.toString());
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            String userId = in.readString();
            String name = in.readString();
            String email = in.readString();
            String properties = in.readString();
            try {
                return new UserInfo(userId, name, email, properties == null ? null : new JSONObject(properties));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
