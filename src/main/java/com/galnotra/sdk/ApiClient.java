/*
 * Wraps HTTP calls to the support backend. init stores one shared instance built from the app
 * context and credentials. Every call after getInstance goes through createConnection, which adds
 * the JSON headers, the device id, a per-request seed with its MD5 signature, and the token.
 * request and uploadMultipart write the body, then readResponse turns the reply into a JSONObject.
 * Callers get null when there is no network, on I/O failure, on an HTTP status of 400 or more, or
 * when the body is not a JSON object. download is static and fetches an absolute URL with none of
 * these headers.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {
    /**
     * The support backend's address, the one setting every request goes to.
     */
    public static String baseUrl = "https://support-api.example";

    /**
     * Set once by init and never cleared; getInstance throws until then.
     */
    private static ApiClient instance;
    private final String secret;
    private final String token;
    private final String appId;
    private final String userAgent;
    /**
     * Used for the connectivity check in createConnection and for the content resolver in
     * uploadMultipart.
     */
    private final Context context;
    /**
     * Computed once per instance and sent unchanged on every request.
     */
    private final String deviceId;

    private ApiClient(Context context, String token, String secret, String appId) {
        this.deviceId = DeviceUtils.getDeviceId();
        this.context = context;

        this.secret = secret;
        this.token = token;
        this.appId = appId;

        // pi stays null when the package lookup fails, so the User-Agent ends in "unknown" instead
        // of aborting construction.
        PackageInfo pi = null;
        PackageManager pm = context.getPackageManager();
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Built once, with the shape "SDK (BRAND MODEL; android/RELEASE) packageName/versionName".
        StringBuilder sb = new StringBuilder();
        sb.append("DaikeKit/1.6.3");
        sb.append(" (");
        sb.append(Build.BRAND + " " + Build.MODEL);
        sb.append("; ");
        sb.append("android/" + Build.VERSION.RELEASE);
        sb.append(") ");
        sb.append(context.getPackageName());
        sb.append("/");

        if (null == pi) {
            sb.append("unknown");
        } else {
            sb.append(pi.versionName);
        }
        this.userAgent = sb.toString();
    }

    /**
     * Returns the instance created by the first init call; throws IllegalStateException if init
     * has not run yet.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            throw new IllegalStateException("getInstance() called before request initialized");
        }
        return instance;
    }

    private HttpURLConnection openConnection(String endpoint) {
        return createConnection(endpoint, "application/json");
    }

    /**
     * Returns null rather than throwing, both when offline and when the URL is malformed, opening
     * fails or MD5 is unavailable. The endpoint is appended to baseUrl as-is, so with the default
     * baseUrl it should begin with a slash and already carry any query string.
     */
    private HttpURLConnection createConnection(String endpoint, String contentType) {
        if (!DeviceUtils.isNetworkAvailable(context)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(baseUrl + endpoint);

            connection = (HttpURLConnection) url.openConnection();

            // A fresh random seed per connection; the signature below is derived from it, so both
            // headers change on every request.
            UUID nonce = UUID.randomUUID();

            connection.addRequestProperty("Content-Type", contentType);
            connection.addRequestProperty("Accept", "application/json");
            connection.addRequestProperty("User-Agent", userAgent);
            connection.addRequestProperty("X-Daike-Request-Seed", nonce.toString());

            String sign;

            // The signature is the MD5 of the seed followed by the secret, written as 32 lowercase
            // hex characters; only this digest is sent, never the secret itself.
            sign = nonce.toString() + secret;

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sign.getBytes());

            sign = HexDigest.toHex(md.digest());

            connection.addRequestProperty("X-Daike-Request-Signature", sign);
            connection.addRequestProperty("X-Daike-App-Id", appId);

            connection.addRequestProperty("X-Daike-UUID", deviceId);

            connection.addRequestProperty("Authorization", "Token " + token);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            connection = null;
        } catch (IOException e) {
            e.printStackTrace();
            connection = null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            connection = null;
        }
        return connection;
    }

    /**
     * Builds the endpoint, opens a signed connection, sets the method, logs the request, writes
     * any body and reads the reply. disconnect runs in finally on every path once a connection
     * exists.
     */
    private JSONObject request(String method, String path, Map<String, String> params,
                               JSONObject body) {
        String endpoint = path;
        // Query parameters are encoded by Uri.Builder; for example, path "/tickets" with {page=2}
        // becomes "/tickets?page=2".
        if (params != null) {
            Uri.Builder builder = new Uri.Builder();
            for (String key : params.keySet()) {
                builder.appendQueryParameter(key, params.get(key));
            }
            endpoint += builder.build().toString();
        }
        HttpURLConnection connection = createConnection(endpoint, "application/json");
        if (null == connection) {
            return null;
        }

        JSONObject responseObject = null;
        try {
            // The method must be set before the body is written or the response is read, because
            // HttpURLConnection fixes it once connected.
            connection.setRequestMethod(method);

            // Logged before the body is written, so the log shows what is about to be sent.
            logRequest(connection, body != null ? body.toString() : null);

            if (body != null) {
                // setDoOutput must precede getOutputStream. The request is actually completed when
                // readResponse asks for the response code.
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.toString().getBytes());
            }

            responseObject = readResponse(connection);
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        return responseObject;
    }

    private JSONObject readResponse(HttpURLConnection connection) {
        JSONObject result = null;
        InputStream responseStream;
        BufferedReader reader;
        StringBuilder responseBuilder;
        String line;
        try {
            // Statuses of 400 and above are read from the error stream. That stream can be null
            // when there is no body, and is replaced by an empty stream so the read loop ends at
            // once.
            responseStream = connection.getResponseCode() >= 400 ? connection
                .getErrorStream() : connection.getInputStream();
            if (responseStream == null) {
                responseStream = new ByteArrayInputStream(new byte[0]);
            }
            reader = new BufferedReader(new InputStreamReader(responseStream));
            responseBuilder = new StringBuilder();
            // readLine drops line terminators, so a multi-line body is joined without newlines,
            // which JSON parsing tolerates.
            while ((line = reader.readLine()) != null) {
                responseBuilder.append(line);
            }

            String response = responseBuilder.toString();

            logResponse(connection, response);

            // Error statuses are logged with method, URL, status and body, then null is returned
            // even if the error body is valid JSON.
            if (connection.getResponseCode() >= 400) {
                DebugLog.logError(
                    connection.getRequestMethod() + " " + connection
                        .getURL()
                        .toString() + " (" + connection.getResponseCode() + "): " + response
                );
                return result;
            }

            // A body below status 400 must be a JSON object; an empty body, an array or plain text
            // raises JSONException and yields null.
            result = new JSONObject(response);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Synchronized so that concurrent first calls create one instance; later calls are ignored,
     * even with different credentials.
     */
    public static synchronized void init(Context context, String token, String secret, String appId) {
        if (instance == null) {
            instance = new ApiClient(context, token, secret, appId);
        }
    }

    /**
     * Both log lines carry the connection's hashCode so a request and its response can be matched
     * in the log.
     */
    private static void logResponse(HttpURLConnection connection, String response) throws
        IOException {
        DebugLog.logDebug(
            "RES " + connection.hashCode() + ": " + connection.getRequestMethod() + " " + connection
                .getURL()
                .toString() + " (" + connection.getResponseCode() + "): " + response
        );
    }

    private static void logRequest(HttpURLConnection connection, String body) {
        DebugLog.logDebug(
            "REQ " + connection.hashCode() + ": " + connection.getRequestMethod() + " " + connection
                .getURL()
                .toString() + ": " + body
        );
    }

    /**
     * Fetches an absolute URL, not one under baseUrl, without auth headers or a network check.
     * Returns true only when the status is exactly 200 and the whole body has been copied. The
     * caller owns the stream and must close it.
     */
    public static boolean download(String url, OutputStream stream) {
        HttpURLConnection httpConn = null;
        try {
            httpConn = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null == httpConn) {
            return false;
        }
        try {
            if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DebugLog.logDebug(
                    "download: " + httpConn.getResponseCode() + ": " + httpConn.getResponseMessage()
                );
                return false;
            }

            int byteReads;
            byte[] buffer = new byte[4096];

            InputStream inputStream = httpConn.getInputStream();

            // read returns -1 at end of stream; only byteReads bytes are written because the last
            // chunk is usually shorter than 4096.
            while ((byteReads = inputStream.read(buffer)) != -1) {
                stream.write(buffer, 0, byteReads);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpConn.disconnect();
        }
        return false;
    }

    /**
     * Parameters go into the query string and no body is sent.
     */
    final public JSONObject get(String path, Map<String, String> params) {
        return request("GET", path, params, null);
    }

    /**
     * Uses the field name "attachments[]" for every image part.
     */
    final public JSONObject upload(String path, Map<String, String> params, List<Uri> attachments) {
        return uploadMultipart(path, params, attachments, "attachments[]");
    }

    /**
     * Sends a POST whose parts are written straight into the connection stream. The boundary
     * declared in Content-Type appears in the body with the extra leading "--" that multipart
     * delimiters require, and the final delimiter adds a trailing "--".
     */
    final public JSONObject uploadMultipart(String path, Map<String, String> params,
                                            List<Uri> attachments, String imgField) {
        HttpURLConnection connection = createConnection(path,
                                                        "multipart/form-data; boundary=--f96e23f256669a584453"
        );
        if (null == connection) {
            return null;
        }

        JSONObject responseObject = null;
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            OutputStream outputStream = connection.getOutputStream();
            // Each parameter becomes a text part, in the map's iteration order.
            if (null != params && params.size() > 0) {
                for (String key : params.keySet()) {
                    outputStream.write(
                            ("----f96e23f256669a584453\r\n" +
                            "Content-Disposition: form-data; name=\"" + key + "\"\r\n" + "\r\n" +
                            params.get(key) + "\r\n").getBytes());
                }
            }

            // Every attachment is re-encoded as JPEG at quality 80 and fitted within 1024x1024
            // pixels.
            int quality = 80;
            int outWidth = 1024, outHeight = 1024;
            if (null != attachments && attachments.size() > 0) {
                for (Uri uri : attachments) {
                    InputStream s = context.getContentResolver().openInputStream(uri);
                    // A URI that cannot be opened is skipped without writing a part.
                    if (null != s) {
                        BitmapFactory.Options options = new BitmapFactory.Options();

                        Bitmap.CompressFormat format;
                        format = Bitmap.CompressFormat.JPEG;

                        // The first pass reads only the dimensions, which consumes the stream, so
                        // it is closed and reopened for the real decode.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(s, null, options);
                        s.close();

                        String mimeType = "image/jpeg";
                        // Integer division: 4032x3024 gives max(3, 2) = 3, and images under 1024
                        // on both sides give 0, which the decoder treats as 1.
                        int scale = Math.max(options.outWidth / outWidth,
                                             options.outHeight / outHeight
                        );

                        options = new BitmapFactory.Options();
                        options.inSampleSize = scale;

                        s = context.getContentResolver().openInputStream(uri);
                        if (null != s) {
                            Bitmap b = BitmapFactory.decodeStream(s, null, options);
                            s.close();
                            // Throwing here is caught below, so the upload returns null after a
                            // partially written body.
                            if (b == null) {
                                throw new IOException("not an image: " + uri);
                            }
                            // The decoder rounds inSampleSize down to a power of two, so 4032x3024
                            // decodes at 2016x1512. It is then scaled by min(1024/2016, 1024/1512)
                            // ≈ 0.508 to about 1024x768, keeping the aspect ratio.
                            if (b.getWidth() > outWidth || b.getHeight() > outHeight) {
                                float xs = (float) outWidth / b.getWidth();
                                float ys = (float) outHeight / b.getHeight();
                                float ratio = Math.min(xs, ys);
                                Bitmap oldBitmap = b;
                                b = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * ratio),
                                                              (int) (b.getHeight() * ratio),
                                                              true
                                );
                                oldBitmap.recycle();
                            }

                            // Each image part gets a random UUID file name ending in .jpg and an
                            // image/jpeg content type.
                            outputStream.write((
                                        "----f96e23f256669a584453\r\n" +
                                        "Content-Disposition: form-data; name=\"" + imgField
                                            + "\"; filename=\"" + UUID
                                            .randomUUID()
                                            .toString() + ".jpg" + "\"\r\n" + "Content-Type: "
                                        + mimeType + "\r\n" + "\r\n").getBytes());
                            b.compress(format, quality, outputStream);
                            outputStream.write(("\r\n").getBytes());
                        }
                    }
                }
            }
            // Closing delimiter, written after all parts, including when there are no parameters
            // or attachments.
            outputStream.write(("\r\n----f96e23f256669a584453--\r\n\r\n").getBytes());

            responseObject = readResponse(connection);
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }
        return responseObject;
    }

    /**
     * Sends the JSON body with no query parameters.
     */
    final public JSONObject post(String path, JSONObject body) {
        return request("POST", path, null, body);
    }

    static final class HexDigest {
        public static String md5Hex(String message) throws NoSuchAlgorithmException {
            MessageDigest md =
                    MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            return toHex(md.digest());
        }

        /**
         * Masking each nibble with 0xf keeps negative bytes correct: byte -1 (0xff) gives "ff",
         * and 0x0a gives "0a". The output is twice the input length.
         */
        static String toHex(byte[] bytes) {
            final char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
                                   'd', 'e', 'f'};
            final char[] buf = new char[bytes.length * 2];
            int c = 0;
            for (byte b : bytes) {
                buf[c++] = digits[(b >> 4) & 0xf];
                buf[c++] = digits[b & 0xf];
            }
            return new String(buf);
        }
    }
}
