package com.galnotra.sdk;

/**
 * Settings of a websocket connection. connectionTimeout (ms, 0 none) bounds the wait for the
 * opening handshake's answer.
 */
public class WebSocketConfig {

	public int connectionTimeout;
	public final ProxyConfig proxySettings = new ProxyConfig(this);
	public final SocketFactoryProvider socketFactorySettings = new SocketFactoryProvider();

	/**
	 * The given port, or the scheme's default (443 secure, 80 plain) when it is negative.
	 */
	public static int determinePort(int port, boolean secure) {
		return port >= 0 ? port : secure ? 443 : 80;
	}
}
