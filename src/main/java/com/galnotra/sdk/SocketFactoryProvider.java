package com.galnotra.sdk;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Picks the socket factory for plain or TLS connections.
 */
public class SocketFactoryProvider {

	public SocketFactory selectFactory(boolean secure) {
		return secure ? SSLSocketFactory.getDefault() : SocketFactory.getDefault();
	}
}
