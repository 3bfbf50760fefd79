package com.galnotra.sdk;

import android.os.Bundle;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Form posts to the account server on the background executor; callbacks run on the main handler.
 */
public final class ServerRequest {

    public interface Callback {
        void onSuccess(int state, String content, Bundle extras);

        void onFailure(int retCode, Exception e, Bundle extras);
    }

    /**
     * The server's reply: {"code": 0, "message": "...", "data": {...}}; code 0 is success.
     */
    public static final class ServerResponse {
        public final int code;
        public final String message;
        public final JSONObject data;

        private ServerResponse(int code, String message, JSONObject data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }

        public boolean isSuccess() {
            return code == 0;
        }

        public static ServerResponse parse(String content) {
            try {
                JSONObject json = new JSONObject(content);
                return new ServerResponse(json.getInt("code"), json.optString("message"), json.optJSONObject("data"));
            } catch (Exception e) {
                return new ServerResponse(-1, "bad response", null);
            }
        }
    }

    private final String mBaseUrl;

    public ServerRequest(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void post(final String path, final Map<String, ?> params, final Callback callback) {
        final Handler main = SdkContext.getInstance().getThreadPool().getMainHandler();
        SdkContext.getInstance().getThreadPool().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, ?> entry : params.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(mBaseUrl + path).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.toString().getBytes("UTF-8"));
                    }
                    final int state = conn.getResponseCode();
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    try (InputStream in = state < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                            content.write(buffer, 0, n);
                        }
                    }
                    final String text = content.toString("UTF-8");
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (state == HttpURLConnection.HTTP_OK) {
                                callback.onSuccess(state, text, null);
                            } else {
                                callback.onFailure(state, null, null);
                            }
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(-1, e, null);
                        }
                    });
                }
            }
        });
    }
}
