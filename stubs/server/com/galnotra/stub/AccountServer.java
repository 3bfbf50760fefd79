package com.galnotra.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the publisher's account server (quick, auto and third-party login, bind, Facebook
 * token and Facebook id mapping), its billing (answers unpaid unless setBillingPays is called) and
 * the Facebook Graph API (/graph/me, /graph/me/friends) for the users added with
 * addFacebookUser. Listens on 127.0.0.1 at an ephemeral port. Replies {"code", "message", "data"}.
 */
public final class AccountServer {

    private static final class User {
        long uid;
        String token;
        final Map<String, String> bindings = new HashMap<>();
    }

    private final HttpServer mServer;
    private final Map<Long, User> mUsers = new HashMap<>();
    private final Map<String, Long> mDevices = new HashMap<>();
    private final Map<String, Long> mBindings = new HashMap<>();
    private final Map<String, JSONObject> mFacebookUsers = new HashMap<>();
    private final Map<String, String> mFacebookTokens = new HashMap<>();
    private final Map<String, List<String>> mFriends = new HashMap<>();
    private final Map<Long, String> mReportedFacebookTokens = new HashMap<>();
    private final Map<String, Integer> mPrices = new HashMap<>();
    private final Map<String, String> mOrders = new HashMap<>();
    private boolean mBillingPays;
    private long mNextUid = 10000;

    public AccountServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** A Facebook user with its access token and friends (ids of other Facebook users). */
    public synchronized void addFacebookUser(String id, String name, String gender, String token, String... friends) throws JSONException {
        mFacebookUsers.put(id, new JSONObject().put("id", id).put("name", name).put("email", id + "@example.com").put("gender", gender));
        mFacebookTokens.put(token, id);
        mFriends.put(id, List.of(friends));
    }

    /** Makes an SDK user bound to the Facebook id, as its own Facebook login would. */
    public synchronized long addSdkUserForFacebook(String facebookId) {
        return bind(newUser(), "TYPE_FACEBOOK_LOGIN", facebookId).uid;
    }

    public synchronized void putPrice(String itemId, int price) {
        mPrices.put(itemId, price);
    }

    public synchronized void setBillingPays(boolean pays) {
        mBillingPays = pays;
    }

    public synchronized String getReportedFacebookToken(long uid) {
        return mReportedFacebookTokens.get(uid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        Map<String, String> params = parse(query == null ? body.toString(StandardCharsets.UTF_8) : query);
        byte[] reply;
        try {
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                reply = (path.startsWith("/graph/") ? graph(path, params) : api(path, params)).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private JSONObject api(String path, Map<String, String> p) throws JSONException {
        User user = mUsers.get(parseUid(p.get("app_uid")));
        boolean authorized = user != null && user.token.equals(p.get("app_token"));
        switch (path) {
            case "/api/sdk/login/quick": {
                Long uid = mDevices.get(p.get("device_id"));
                User guest = uid == null ? newUser() : mUsers.get(uid);
                mDevices.put(p.get("device_id"), guest.uid);
                return session(guest);
            }
            case "/api/sdk/login/auto":
                return authorized ? session(user) : error(20, "session expired");
            case "/api/sdk/login/third": {
                if (!validThirdParty(p)) {
                    return error(21, "third-party token not valid");
                }
                Long uid = mBindings.get(p.get("type") + ":" + p.get("player_id"));
                return session(uid != null ? mUsers.get(uid) : bind(newUser(), p.get("type"), p.get("player_id")));
            }
            case "/api/sdk/bind": {
                if (!authorized) {
                    return error(20, "session expired");
                }
                if (!validThirdParty(p)) {
                    return error(21, "third-party token not valid");
                }
                Long owner = mBindings.get(p.get("type") + ":" + p.get("player_id"));
                if (owner != null && owner != user.uid) {
                    return error(114, "account bound to another user");
                }
                return account(bind(user, p.get("type"), p.get("player_id")));
            }
            case "/api/sdk/fb/token":
                if (!authorized) {
                    return error(20, "session expired");
                }
                mReportedFacebookTokens.put(user.uid, p.get("token"));
                return ok(new JSONObject());
            case "/api/sdk/relation/get_ids_by_fbids": {
                JSONObject ids = new JSONObject();
                for (String fbId : p.getOrDefault("fb_ids", "").split(",")) {
                    Long uid = mBindings.get("TYPE_FACEBOOK_LOGIN:" + fbId);
                    if (uid != null) {
                        ids.put(fbId, uid);
                    }
                }
                return ok(ids);
            }
            case "/api/sdk/pay/order": {
                if (!authorized) {
                    return error(20, "session expired");
                }
                Integer price = mPrices.get(p.get("item_id"));
                if (price == null) {
                    return error(31, "unknown item");
                }
                String orderId = "order" + (mOrders.size() + 1);
                mOrders.put(orderId, p.get("item_id"));
                return ok(new JSONObject().put("order_id", orderId).put("price", price));
            }
            case "/api/sdk/pay/verify":
                if (!mOrders.containsKey(p.get("order_id"))) {
                    return error(32, "unknown order");
                }
                return ok(new JSONObject().put("order_id", p.get("order_id")).put("paid", mBillingPays));
            default:
                return error(404, "no such call " + path);
        }
    }

    private boolean validThirdParty(Map<String, String> p) {
        return !"TYPE_FACEBOOK_LOGIN".equals(p.get("type")) || p.get("player_id").equals(mFacebookTokens.get(p.get("pass")));
    }

    private static long parseUid(String uid) {
        return uid == null ? 0 : Long.parseLong(uid);
    }

    private User newUser() {
        User user = new User();
        user.uid = mNextUid++;
        mUsers.put(user.uid, user);
        return user;
    }

    private User bind(User user, String type, String playerId) {
        user.bindings.put(type, playerId);
        mBindings.put(type + ":" + playerId, user.uid);
        return user;
    }

    /** Each login gives the user a new token. */
    private JSONObject session(User user) throws JSONException {
        user.token = UUID.randomUUID().toString();
        return account(user);
    }

    /** The user with its current token; a bind keeps it. */
    private JSONObject account(User user) throws JSONException {
        return ok(new JSONObject().put("uid", user.uid).put("token", user.token).put("bound", new JSONArray(user.bindings.keySet())));
    }

    private JSONObject graph(String path, Map<String, String> p) throws JSONException {
        String me = mFacebookTokens.get(p.get("access_token"));
        if (me == null) {
            return new JSONObject().put("error", new JSONObject().put("message", "Invalid OAuth access token"));
        }
        if (path.equals("/graph/me")) {
            return new JSONObject(mFacebookUsers.get(me).toString())
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", getUrl() + "/graph/" + me + "/picture")));
        }
        List<String> friends = mFriends.get(me);
        int limit = Integer.parseInt(p.getOrDefault("limit", "25"));
        int after = Integer.parseInt(p.getOrDefault("after", "0"));
        JSONArray data = new JSONArray();
        for (int i = after; i < Math.min(after + limit, friends.size()); i++) {
            data.put(mFacebookUsers.get(friends.get(i)));
        }
        JSONObject page = new JSONObject().put("data", data);
        if (after + limit < friends.size()) {
            page.put("paging", new JSONObject().put("next", getUrl() + "/graph/me/friends?limit=" + limit + "&after=" + (after + limit)
                    + "&access_token=" + URLEncoder.encode(p.get("access_token"), StandardCharsets.UTF_8)));
        }
        return page;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("message", "ok").put("data", data);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }
}
