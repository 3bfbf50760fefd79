package com.galnotra.sdk;

import org.json.JSONException;

/**
 * Callbacks of a WebSocketClient; each does nothing unless overridden.
 */
public abstract class WebSocketListener {

	public void onOpen(WebSocketClient webSocketClient) throws JSONException {
	}

	public void onFrame(WebSocketClient webSocketClient, WebSocketFrame frame) {
	}

	public void onError(WebSocketException e) {
	}

	public void onMessage(String message) throws JSONException {
	}

	public void onClose() {
	}

	public void onSend(WebSocketClient webSocketClient, WebSocketFrame frame) {
	}
}
