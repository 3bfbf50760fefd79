package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API request. It GETs path from
 * the Graph address setting (system property facebook.graph.url). A request that got a page with
 * a next link fetches that next page when executed again.
 */
public class GraphRequest {

    /** The request callback. */
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mToken;
    private final String mPath;
    private Bundle mParams = new Bundle();
    private Callback mCallback;
    private String mNextUrl;

    public GraphRequest(AccessToken token, String path) {
        mToken = token;
        mPath = path;
    }

    /** A request for the friends of the token's user. */
    public static GraphRequest newMyFriendsRequest(AccessToken token, Callback callback) {
        GraphRequest request = new GraphRequest(token, "me/friends");
        request.mCallback = callback;
        return request;
    }

    /** Sets the parameters. */
    public void setParameters(Bundle params) {
        mParams = params;
    }

    /** Sets the callback. */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** Executes on another thread; the callback runs on the main thread. */
    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = executeAndWait();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onCompleted(response);
                        }
                    }
                });
            }
        }).start();
    }

    public GraphResponse executeAndWait() {
        try {
            String url = mNextUrl;
            if (url == null) {
                StringBuilder query = new StringBuilder();
                for (String key : mParams.keySet()) {
                    query.append(query.length() == 0 ? '?' : '&').append(key).append('=')
                            .append(URLEncoder.encode(String.valueOf(mParams.get(key)), "UTF-8"));
                }
                if (mToken != null) {
                    query.append(query.length() == 0 ? '?' : '&').append("access_token=").append(URLEncoder.encode(mToken.getToken(), "UTF-8"));
                }
                url = System.getProperty("facebook.graph.url", "http://localhost:8090/graph") + "/" + mPath + query;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    content.write(buffer, 0, n);
                }
            }
            JSONObject json = new JSONObject(content.toString("UTF-8"));
            if (json.has("error")) {
                return new GraphResponse(null, new FacebookRequestError(json.getJSONObject("error").optString("message")));
            }
            GraphResponse response = new GraphResponse(json, null);
            mNextUrl = response.getPagingUrl(GraphResponse.PagingDirection.NEXT);
            return response;
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError(e.toString()));
        }
    }
}
