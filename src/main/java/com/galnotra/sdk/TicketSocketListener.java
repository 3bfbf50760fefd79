/*
 * Callbacks for one TicketChannel websocket, bound to the ticket id it was opened for. On open it
 * records the ticket, sends a hello frame and imports the ticket's events. It logs and dispatches
 * incoming text, and on close it resets the channel's state.
 */
package com.galnotra.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket callbacks for the connection of a TicketChannel
 */
final class TicketSocketListener extends WebSocketListener {

	final TicketChannel owner;
	final String ticketId;

	TicketSocketListener(TicketChannel owner, String ticketId) {
		this.owner = owner;
		this.ticketId = ticketId;
	}

	@Override
	public final void onOpen(WebSocketClient webSocketClient) throws JSONException {
		// conn to ticketId
		synchronized (owner.lock) {
			owner.ticketId = ticketId;
		}
		// The hello frame always uses id 0. Stored messages get their ids from messageStore.
		webSocketClient.send(new JSONObject().put("id", 0).put("type", "hello").toString());
		// Fetches the ticket on the callback thread, and a null result imports nothing.
		final GetTicketTask task = new GetTicketTask(ticketId);
		final JSONObject json = task.fetchTicket();
		if (json != null) {
			owner.messageStore.importEvents(json);
		}
	}

	@Override
	public final void onFrame(WebSocketClient webSocketClient, WebSocketFrame frame) {
	}

	@Override
	public final void onError(WebSocketException e) {
		DebugLog.logDebug("websocket exception: " + e);
	}

	@Override
	public final void onMessage(String message) throws JSONException {
		DebugLog.logDebug("incoming message: " + message);
		// Malformed JSON throws JSONException out of this callback.
		owner.dispatchMessage(new JSONObject(message));
	}

	@Override
	public final void onClose() {
		DebugLog.logDebug("websocket disconnected");
		synchronized (owner.lock) {
			// Clearing both under the lock lets runLoop connect a new ticket without taking its
			// close-and-retry branch.
			owner.ticketId = null;
			owner.socket = null;
		}
	}

	@Override
	public final void onSend(WebSocketClient webSocketClient, WebSocketFrame webSocketFrame) {
		DebugLog.logDebug("outgoing message: " + webSocketFrame.getPayloadText());
		super.onSend(webSocketClient, webSocketFrame);
	}
}
