package com.galnotra.sdk;

/**
 * The proxy settings of a WebSocketConfig (host null: no proxy); the request headers are sent
 * with the CONNECT request.
 */
public final class ProxyConfig extends HttpRequestConfig {

	ProxyConfig(WebSocketConfig config) {
		super(config);
	}
}
