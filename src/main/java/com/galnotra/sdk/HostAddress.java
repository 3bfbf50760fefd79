package com.galnotra.sdk;

/**
 * The host and port a SocketConnection connects to.
 */
public class HostAddress {

	final String host;
	final int port;

	public HostAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}
}
