package com.galnotra.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Opens a tunnel to host:port through an HTTP proxy with a CONNECT request.
 */
public class ProxyTunnel {

	private final Socket socket;
	private final String host;
	private final int port;
	private final ProxyConfig proxy;

	public ProxyTunnel(Socket socket, String host, int port, ProxyConfig proxy) {
		this.socket = socket;
		this.host = host;
		this.port = port;
		this.proxy = proxy;
	}

	/**
	 * Sends CONNECT on the connected socket and reads the answer, which must be 200.
	 */
	void open() throws IOException, WebSocketException {
		String target = host + ":" + port;
		StringBuilder request = new StringBuilder("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n");
		for (Map.Entry<String, List<String>> header : proxy.getHeaders().entrySet()) {
			for (String value : header.getValue()) {
				request.append(header.getKey()).append(": ").append(value).append("\r\n");
			}
		}
		OutputStream out = socket.getOutputStream();
		out.write(request.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
		InputStream in = socket.getInputStream();
		String status = WebSocketClient.readLine(in);
		if (!status.matches("HTTP/1\\.[01] 200.*")) {
			throw new WebSocketException("Proxy refused the tunnel: " + status);
		}
		while (WebSocketClient.readLine(in).length() > 0) {
		}
	}
}
