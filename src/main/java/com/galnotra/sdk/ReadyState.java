package com.galnotra.sdk;

/**
 * The states of a WebSocketClient (RFC 6455 readyState).
 */
public enum ReadyState {
	CONNECTING, OPEN, CLOSING, CLOSED
}
