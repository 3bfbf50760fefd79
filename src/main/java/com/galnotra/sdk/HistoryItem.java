package com.galnotra.sdk;

import org.json.JSONObject;

/**
 * One stored support event: a row of EventStore's events table.
 */
public class HistoryItem {
    public enum Origin {
        LOCAL, REMOTE
    }

    protected final long id;
    protected int status;
    protected final String type;
    protected final String timestamp;
    protected final JSONObject json;

    public HistoryItem(long id, int status, String type, String timestamp, JSONObject json) {
        this.id = id;
        this.status = status;
        this.type = type;
        this.timestamp = timestamp;
        this.json = json;
    }

    public final long getId() {
        return id;
    }

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final String getType() {
        return type;
    }

    public final String getTimestamp() {
        return timestamp;
    }

    /**
     * Events sent by the support agent carry "sender": "agent"; everything else is the user's.
     */
    public final Origin getSender() {
        return "agent".equals(json.optString("sender")) ? Origin.REMOTE : Origin.LOCAL;
    }

    public final boolean isConversational() {
        return "message".equals(type) || "attachment".equals(type);
    }

    public String getSummary() {
        return getText();
    }

    public String getText() {
        return json.optString("text", null);
    }

    public String getSubject() {
        return null;
    }

    public String getDetail() {
        return null;
    }
}
