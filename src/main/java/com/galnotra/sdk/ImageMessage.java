/*
 * History item for an image. The subject is the JSON "thumb_url" and the detail is the full "url";
 * each returns null after printing the trace if its field is missing.
 */
package com.galnotra.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageMessage extends HistoryItem {
    public ImageMessage(long id, int seqNo, String entityType, String type, JSONObject json) {
        super(id, seqNo, entityType, type, json);
    }

    /**
     * Here the subject slot carries the thumbnail URL, not display text.
     */
    @Override
    public final String getSubject() {
        try {
            return this.json.getString("thumb_url");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final String getDetail() {
        try {
            return this.json.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
