package com.galnotra.sdk;

import android.os.Bundle;

import com.facebook.GraphRequest;
import com.galnotra.sdk.base.model.ThirdPartyUserInfo;
import com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * Runs on the SDK worker thread: reads the Facebook profile into userInfo and passes it to the
 * callback on the main handler as "userInfo", or fails with -1.
 */
public final class ThirdPartyInfoTask implements Runnable {

    final FacebookLoginManager manager;
    final Map<String, Object> params;
    final ThirdPartyUserInfo userInfo;
    final LoginCallback callback;

    public ThirdPartyInfoTask(FacebookLoginManager manager, Map<String, Object> params, ThirdPartyUserInfo userInfo, LoginCallback callback) {
        this.manager = manager;
        this.params = params;
        this.userInfo = userInfo;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Bundle graphParams = new Bundle();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            graphParams.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        GraphRequest request = new GraphRequest(null, "me");
        request.setParameters(graphParams);
        JSONObject json = request.executeAndWait().getJSONObject();
        final Bundle result = new Bundle();
        if (json != null) {
            userInfo.setName(json.optString("name"));
            userInfo.setEmail(json.optString("email"));
            String gender = json.optString("gender");
            userInfo.setGender("male".equals(gender) ? 2 : "female".equals(gender) ? 1 : 0);
            JSONObject picture = json.optJSONObject("picture");
            if (picture != null && picture.optJSONObject("data") != null) {
                userInfo.setAvatarUrl(picture.optJSONObject("data").optString("url"));
            }
            result.putSerializable("userInfo", userInfo);
        }
        final boolean success = json != null;
        SdkContext.getInstance().getThreadPool().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCallback(success, success ? 0 : -1, success ? result : null);
                }
            }
        });
    }
}
