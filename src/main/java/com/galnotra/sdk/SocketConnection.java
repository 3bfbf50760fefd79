package com.galnotra.sdk;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The socket of a WebSocketClient: connected directly, or to a proxy that tunnels to host:port,
 * with TLS over the tunnel when an SSL factory is given.
 */
public class SocketConnection {

	private Socket socket;
	private final HostAddress address;
	private final int timeout;
	private final ProxyTunnel tunnel;
	private final SSLSocketFactory sslFactory;
	private final String host;
	private final int port;

	public SocketConnection(Socket socket, HostAddress address, int timeout) {
		this(socket, address, timeout, null, null, null, 0);
	}

	public SocketConnection(Socket socket, HostAddress address, int timeout, ProxyTunnel tunnel, SSLSocketFactory sslFactory, String host, int port) {
		this.socket = socket;
		this.address = address;
		this.timeout = timeout;
		this.tunnel = tunnel;
		this.sslFactory = sslFactory;
		this.host = host;
		this.port = port;
	}

	/**
	 * Connects and returns the socket to speak the websocket protocol on.
	 */
	Socket connect() throws IOException, WebSocketException {
		socket.connect(new InetSocketAddress(address.host, address.port), timeout);
		if (tunnel != null) {
			tunnel.open();
			if (sslFactory != null) {
				SSLSocket sslSocket = (SSLSocket) sslFactory.createSocket(socket, host, port, true);
				sslSocket.startHandshake();
				socket = sslSocket;
			}
		}
		return socket;
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
