/*
 * Creates a support ticket with a multipart POST to /api/tickets that carries the cached user
 * fields, the description, device parameters and the attachment files. On a response it imports
 * the new ticket's events into EventStore and starts the chat for its id; the result only tells
 * whether a response came back.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.teldevo.support.service.Service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateTicketTask extends Task {
    private final Context context;
    private final String name;
    private final String email;
    private final String description;
    private final List<Uri> attachments;

    public CreateTicketTask(Context context, String name, String email, String description, List<Uri> attachments) {
        this.context = context;
        this.name = name;
        this.email = email;
        this.description = description;
        this.attachments = attachments;
    }

    @Override
    public final Object compute() throws JSONException {
        return this.createTicket();
    }

    public final Boolean createTicket() throws JSONException {
        AppCache.getInstance();
        Map<String, String> params = new HashMap<>();
        // user_id, name and email are sent only when present, while description is always put,
        // even when null.
        if (AppCache.contains("user_id")) {
            params.put("user_id", AppCache.getString("user_id"));
        }
        if (name != null) {
            params.put("name", name);
        }
        if (email != null) {
            params.put("email", email);
        }
        params.put("description", description);
        String properties = AppCache.getString("properties");
        // Properties are left out when empty or exactly "{}".
        if (!TextUtils.isEmpty(properties) && !"{}".equals(properties)) {
            params.put("properties", properties);
        }
        Map<String, String> commonParams = DeviceUtils.getCommonParams();
        // Device parameters are flattened into one JSON string under device_properties.
        JSONObject json = new JSONObject();
        for (String key : commonParams.keySet()) {
            json.put(key, commonParams.get(key));
        }
        params.put("device_properties", json.toString());
        JSONObject jsonObject = ApiClient.getInstance().uploadMultipart("/api/tickets", params, attachments, "attachments[]");
        if (jsonObject != null) {
            EventStore eventStore = new EventStore(context);
            eventStore.importEvents(jsonObject);
            // getString throws if the reply lacks an id, and by then the events are already
            // imported.
            Service.startChat(context, jsonObject.getString("id"));
        }
        return jsonObject != null;
    }
}
