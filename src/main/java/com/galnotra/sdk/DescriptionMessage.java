/*
 * History item whose text is the trimmed "description" field of its JSON. If the field is missing,
 * the stack trace is printed and null is returned.
 */
package com.galnotra.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public final class DescriptionMessage extends HistoryItem {
    public DescriptionMessage(long id, int seqNo, String entityType, String type, JSONObject json) {
        super(id, seqNo, entityType, type, json);
    }

    @Override
    public final String getText() {
        try {
            return this.json.getString("description").trim();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
