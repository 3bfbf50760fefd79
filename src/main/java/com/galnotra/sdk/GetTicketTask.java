/*
 * Fetches one ticket as JSON with a GET to /api/tickets/ followed by the given id, either directly
 * through fetchTicket or through the Task run path.
 */
package com.galnotra.sdk;

import org.json.JSONObject;

public final class GetTicketTask extends Task {
    private final String ticketId;

    public GetTicketTask(String ticketId) {
        this.ticketId = ticketId;
    }

    @Override
    public final Object compute() {
        return this.fetchTicket();
    }

    public final JSONObject fetchTicket() {
        return ApiClient.getInstance().get("/api/tickets/" + ticketId, null);
    }
}
