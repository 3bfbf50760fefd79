package com.galnotra.sdk;

public class WebSocketException extends Exception {

	WebSocketException(String message) {
		super(message);
	}

	WebSocketException(Throwable cause) {
		super(cause);
	}
}
