/*
 * Registers the device and current user with the server and brings local ticket state in line with
 * the reply. register copies UserInfo into AppCache, then posts to /api/devices only if a sync is
 * forced, an ongoing ticket is flagged, user data changed, or the last login is missing or at
 * least 12 hours old. applyDeviceResponse then stores FAQ, avatar and login-time values. Depending
 * on whether the reply holds an ongoing ticket, a last ticket id or neither, it imports events,
 * runs a full ticket sync, starts or stops the chat, or clears the event store.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.teldevo.support.model.UserInfo;
import com.teldevo.support.service.Service;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceRegisterTask extends Task {
    private final Context context;
    private final UserInfo user;
    private final boolean forceSync;

    public DeviceRegisterTask(Context context, UserInfo user, boolean forceSync) {
        this.context = context;
        this.user = user;
        this.forceSync = forceSync;
    }

    /**
     * A differing faq.version, e.g. stored 3 and reply 4, sets faq_need_update, while equal
     * versions leave the flag alone. The login time stored below is what isLoginExpired reads.
     */
    private void applyDeviceResponse(JSONObject jsonObject) throws JSONException {
        AppCache.getInstance();
        int faqVersion = AppCache.getInt("stored_faq_version");
        int jsonVersion = jsonObject.getJSONObject("faq").getInt("version");
        if (faqVersion != jsonVersion) {
            AppCache.putBoolean("faq_need_update", true);
        }
        AppCache.putString("app_avatar_url", jsonObject.getString("avatar"));
        AppCache.putString("faq_css_url", jsonObject.getJSONObject("faq").getString("css"));
        AppCache.putString("device_logged_in_at", DeviceUtils.formatUtc(new java.util.Date()));
        EventStore eventStore = new EventStore(context);
        if (jsonObject.has("ongoing_ticket")) {
            JSONObject ongoingTicket = jsonObject.getJSONObject("ongoing_ticket");
            // A known ongoing ticket whose id equals the newest stored ticket id only has its
            // events imported; otherwise all tickets are fetched again. Ids are compared with
            // Object.equals, so their types must match as well as their values.
            if (AppCache.getBoolean("has_ongoing_ticket")) {
                Object ongoingId = ongoingTicket.get("id");
                Object storedId = eventStore.getLastTicketId();
                if (ongoingId.equals(storedId)) {
                    eventStore.importEvents(ongoingTicket);
                } else {
                    SyncTicketsTask syncTicketsTask = new SyncTicketsTask(context);
                    syncTicketsTask.sync();
                }
            } else {
                SyncTicketsTask syncTicketsTask = new SyncTicketsTask(context);
                syncTicketsTask.sync();
            }

            AppCache.putBoolean("has_ongoing_ticket", true);
            AppCache.putBoolean("has_tickets", true);
            Service.startChat(context, ongoingTicket.getString("id"));
        } else if (jsonObject.has("last_ticket_id")) {
            AppCache.putBoolean("has_ongoing_ticket", false);
            // With tickets already known, a matching last id whose stored status isn't confirmed
            // is fetched again, imported, flagged ongoing and its chat restarted; a different id
            // fetches nothing. Without known tickets a full sync runs instead.
            if (AppCache.getBoolean("has_tickets")) {
                Object lastTicketId = jsonObject.get("last_ticket_id");
                Object storedId = eventStore.getLastTicketId();
                if (lastTicketId.equals(storedId)) {
                    String currentStatus = eventStore.getCurrentStatus();
                    if (!currentStatus.equals("confirmed")) {
                        JSONObject ticket = new GetTicketTask(jsonObject.getString("last_ticket_id")).fetchTicket();
                        eventStore.importEvents(ticket);
                        AppCache.putBoolean("has_ongoing_ticket", true);

                        Service.startChat(context, jsonObject.getString("last_ticket_id"));
                    }
                }
            } else {
                SyncTicketsTask syncTicketsTask = new SyncTicketsTask(context);
                syncTicketsTask.sync();
            }
            AppCache.putBoolean("has_tickets", true);
        } else {
            // No ticket in the reply clears both flags, stops the chat service and deletes all
            // stored events.
            AppCache.putBoolean("has_ongoing_ticket", false);
            AppCache.putBoolean("has_tickets", false);
            Service.stopChat(context);
            eventStore.deleteAll();
        }
    }

    /**
     * Counts as expired when no login time is stored or it can't be parsed. Elapsed time is cut to
     * whole hours, so 11 h 59 min gives 11 and is still fresh, while 12 h expires.
     */
    private static boolean isLoginExpired() {
        AppCache.getInstance();
        String deviceLoggedAt = AppCache.getString("device_logged_in_at");
        if (deviceLoggedAt == null) {
            return true;
        } else {
            long diffInMillis;
            try {
                long now = new Date().getTime();
                // the stored login time is written in UTC
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeZone(TimeZone.getDefault());
                calendar.setTime(format.parse(deviceLoggedAt));
                diffInMillis = now - calendar.getTime().getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return true;
            }
            return TimeUnit.HOURS.convert(diffInMillis, TimeUnit.MILLISECONDS) >= 12L;
        }
    }

    /**
     * Copies each non-null user field into AppCache when it differs from the cached value, and
     * removes the key when the field is null. A null field reports a change every time, even if
     * the key was already gone, so such a user always forces the server call.
     */
    private boolean syncUserFields() {
        boolean changed = false;
        if (user == null) {
            return false;
        }
        AppCache.getInstance();
        if (user.getUserId() != null && !user.getUserId().equals(AppCache.getString("user_id"))) {
            AppCache.putString("user_id", user.getUserId());
            changed = true;
        } else if (user.getUserId() == null) {
            AppCache.remove("user_id");
            changed = true;
        }
        if (user.getName() != null && !user.getName().equals(AppCache.getString("name"))) {
            AppCache.putString("name", user.getName());
            changed = true;
        } else if (user.getName() == null) {
            AppCache.remove("name");
            changed = true;
        }
        if (user.getEmail() != null && !user.getEmail().equals(AppCache.getString("email"))) {
            AppCache.putString("email", user.getEmail());
            changed = true;
        } else if (user.getEmail() == null) {
            AppCache.remove("email");
            changed = true;
        }
        return changed;
    }

    /**
     * Caches the user's properties when JsonUtils.isJsonEqual finds them different from the cached
     * ones. On a JSONException it reports a change, which is always true here because null
     * properties returned earlier.
     */
    private boolean syncProperties() {
        if (user == null || user.getProperties() == null) {
            return false;
        } else {
            try {
                AppCache.getInstance();
                JSONObject jsonObject = AppCache.getJson("properties");

                if (!JsonUtils.isJsonEqual(jsonObject, user.getProperties())) {
                    AppCache.getInstance();
                    AppCache.putJson("properties", user.getProperties());
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return user.getProperties() != null;
            }
        }
    }

    @Override
    public final Object compute() throws JSONException {
        return this.register();
    }

    public final Boolean register() throws JSONException {
        AppCache.getInstance();
        boolean needUserSync = syncUserFields();
        boolean needPropertiesSync = syncProperties();

        Boolean result;
        // All five conditions must hold for this fast path, which returns true without any network
        // call.
        if (!forceSync && !AppCache.getBoolean("has_ongoing_ticket") && !needUserSync && !needPropertiesSync && !isLoginExpired()) {
            result = true;
        } else {
            JSONObject jsonObject = new JSONObject();
            String userId = AppCache.getString("user_id");
            String name = AppCache.getString("name");
            String email = AppCache.getString("email");
            // Only non-empty user fields are sent. Device parameters sit at the top level beside
            // them, and cached properties go as a nested object.
            if (!TextUtils.isEmpty(userId)) {
                jsonObject.put("user_id", userId);
            }
            if (!TextUtils.isEmpty(name)) {
                jsonObject.put("name", name);
            }
            if (!TextUtils.isEmpty(email)) {
                jsonObject.put("email", email);
            }
            Map<String, String> properties = DeviceUtils.getCommonParams();
            for (String key : properties.keySet()) {
                jsonObject.put(key, properties.get(key));
            }
            JSONObject userProperties = AppCache.getJson("properties");
            if (userProperties != null) {
                jsonObject.put("properties", userProperties);
            }

            JSONObject response = ApiClient.getInstance().post("/api/devices", jsonObject);
            if (response != null) {
                applyDeviceResponse(response);
            }
            // Cache changes made by the two sync steps stay even when the request fails, and the
            // result is then false.
            result = response != null;
        }
        return result;
    }
}
