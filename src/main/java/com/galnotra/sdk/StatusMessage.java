/*
 * History item whose summary is the "status" field of its JSON, the value the add and update
 * runnables pass to applyStatus. If the field is missing, it returns null.
 */
package com.galnotra.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatusMessage extends HistoryItem {
    public StatusMessage(long id, int seqNo, String entityType, String type, JSONObject json) {
        super(id, seqNo, entityType, type, json);
    }

    @Override
    public final String getSummary() {
        try {
            return this.json.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
