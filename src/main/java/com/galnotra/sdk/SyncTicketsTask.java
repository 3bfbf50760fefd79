/*
 * Pulls the full ticket list from /api/tickets into the local EventStore and restarts the chat
 * when the newest stored ticket is not confirmed. One store, built from the given context, serves
 * every step, and the result is false only when no response came back.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.teldevo.support.service.Service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SyncTicketsTask extends Task {
    private final EventStore store;
    private final Context context;

    public SyncTicketsTask(Context context) {
        this.store = new EventStore(context);
        this.context = context;
    }

    @Override
    public final Object compute() throws JSONException {
        return this.sync();
    }

    /**
     * Imports every server ticket, passes the received ids to deleteByTicketIds, and marks unread
     * messages read. An empty ticket list skips all three.
     */
    public final Boolean sync() throws JSONException {
        JSONObject jsonObject = ApiClient.getInstance().get("/api/tickets", null);
        Boolean result;
        if (jsonObject == null) {
            result = false;
        } else {
            JSONArray jsonArray = jsonObject.getJSONArray("tickets");
            if (jsonArray.length() > 0) {
                // Ids are collected while importing, so deleteByTicketIds gets exactly this
                // reply's ids, e.g. tickets 7 and 9 give {"7", "9"}.
                String[] ids = new String[jsonArray.length()];
                int index = 0;
                while (index < jsonArray.length()) {
                    JSONObject ticket = jsonArray.getJSONObject(index);
                    ids[index] = ticket.getString("id");
                    this.store.importEvents(ticket);
                    index++;
                }
                this.store.deleteByTicketIds(ids);
                this.store.markAllRead();
            }

            // This check runs even for an empty list and reads whatever the store already holds.
            // Any status other than confirmed flags an ongoing ticket and starts the chat for the
            // last stored id.
            if (!this.store.getCurrentStatus().equals("confirmed")) {
                AppCache.getInstance();
                AppCache.putBoolean("has_ongoing_ticket", true);

                String startTicketId = this.store.getLastTicketId();
                Service.startChat(context, startTicketId);
            }
            result = true;
        }
        return result;
    }
}
