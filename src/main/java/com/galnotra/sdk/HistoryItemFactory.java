package com.galnotra.sdk;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the HistoryItem subclass for an event type; unknown types give null.
 */
public final class HistoryItemFactory {
    public static HistoryItem fromCursor(Cursor cursor) {
        try {
            return create(cursor.getLong(cursor.getColumnIndex("_id")),
                    cursor.getInt(cursor.getColumnIndex("status")),
                    new JSONObject(cursor.getString(cursor.getColumnIndex("json"))));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static HistoryItem create(long id, int status, JSONObject json) throws JSONException {
        String type = json.getString("type");
        String timestamp = json.getString("timestamp");
        switch (type) {
            case "message":
                return new HistoryItem(id, status, type, timestamp, json);
            case "attachment":
                return new ImageMessage(id, status, type, timestamp, json);
            case "change_status":
                return new StatusMessage(id, status, type, timestamp, json);
            case "ticket_create":
                return new DescriptionMessage(id, status, type, timestamp, json);
            default:
                return null;
        }
    }
}
