package com.galnotra.sdk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import org.json.JSONException;

/**
 * An RFC 6455 client: opening handshake, masked frames, text messages (fragments joined), pings
 * answered with pongs, keep-alive pings, and the closing handshake.
 */
public class WebSocketClient {

	private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

	private final WebSocketConfig config;
	private final String userInfo;
	private final String host;
	private final String path;
	private final SocketConnection connection;
	private final PingSender pingSender;
	private final SecureRandom random = new SecureRandom();
	private volatile ReadyState state = ReadyState.CONNECTING;
	private WebSocketListener listener;
	private OutputStream out;
	private DataInputStream in;

	/**
	 * host is the Host header (with the port when the URI has one), path includes the query.
	 */
	public WebSocketClient(WebSocketConfig config, boolean secure, String userInfo, String host, String path, SocketConnection connection) {
		this.config = config;
		this.userInfo = userInfo;
		this.host = host;
		this.path = path;
		this.connection = connection;
		// each ping carries its send time
		pingSender = new PingSender(this, () -> Long.toString(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sets the interval of the keep-alive pings in milliseconds (0: none).
	 */
	public WebSocketClient setPingInterval(long interval) {
		pingSender.setInterval(interval);
		return this;
	}

	public void setListener(WebSocketListener listener) {
		this.listener = listener;
	}

	public boolean isState(ReadyState state) {
		return this.state == state;
	}

	/**
	 * Connects and makes the opening handshake, then calls onOpen on this thread and reads the
	 * incoming frames on a thread of its own.
	 */
	public void connect() throws WebSocketException {
		try {
			Socket socket = connection.connect();
			Base64.Encoder base64 = Base64.getEncoder();
			byte[] nonce = new byte[16];
			random.nextBytes(nonce);
			String key = base64.encodeToString(nonce);
			StringBuilder request = new StringBuilder("GET " + path + " HTTP/1.1\r\nHost: " + host
					+ "\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Key: " + key + "\r\nSec-WebSocket-Version: 13\r\n");
			if (userInfo != null) {
				request.append("Authorization: Basic ").append(base64.encodeToString(userInfo.getBytes(StandardCharsets.UTF_8))).append("\r\n");
			}
			out = new BufferedOutputStream(socket.getOutputStream());
			out.write(request.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			out.flush();
			socket.setSoTimeout(config.connectionTimeout);
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			String status = readLine(in);
			String accept = null;
			for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
				int colon = line.indexOf(':');
				if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Accept")) {
					accept = line.substring(colon + 1).trim();
				}
			}
			String expected = base64.encodeToString(MessageDigest.getInstance("SHA-1").digest((key + ACCEPT_GUID).getBytes(StandardCharsets.UTF_8)));
			if (!status.startsWith("HTTP/1.1 101") || !expected.equals(accept)) {
				throw new WebSocketException("Handshake refused: " + status + ", Sec-WebSocket-Accept: " + accept);
			}
			socket.setSoTimeout(0);
		} catch (IOException | NoSuchAlgorithmException | WebSocketException e) {
			connection.close();
			state = ReadyState.CLOSED;
			throw e instanceof WebSocketException ? (WebSocketException) e : new WebSocketException(e);
		}
		state = ReadyState.OPEN;
		pingSender.restart();
		try {
			listener.onOpen(this);
		} catch (JSONException e) {
			listener.onError(new WebSocketException(e));
		}
		new Thread(this::readFrames, "WebSocketReader").start();
	}

	private void readFrames() {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		try {
			while (true) {
				WebSocketFrame frame = WebSocketFrame.read(in);
				listener.onFrame(this, frame);
				if (frame.opcode == 8) {
					// answer a close the server starts; ours has been sent already
					if (state == ReadyState.OPEN) {
						state = ReadyState.CLOSING;
						sendFrame(WebSocketFrame.create(8, frame.payload));
					}
					break;
				} else if (frame.opcode == 9) {
					sendFrame(WebSocketFrame.createPongFrame(frame.payload));
				} else if (frame.opcode == 1 || frame.opcode == 0) {
					message.write(frame.payload);
					if (frame.fin) {
						try {
							listener.onMessage(message.toString("UTF-8"));
						} catch (JSONException e) {
							listener.onError(new WebSocketException(e));
						}
						message.reset();
					}
				}
			}
		} catch (IOException e) {
			listener.onError(new WebSocketException(e));
		}
		state = ReadyState.CLOSED;
		pingSender.stop();
		connection.close();
		listener.onClose();
	}

	public void send(String text) {
		sendFrame(WebSocketFrame.create(1, text.getBytes(StandardCharsets.UTF_8)));
	}

	public void sendFrame(WebSocketFrame frame) {
		try {
			synchronized (this) {
				frame.write(out, random);
			}
		} catch (IOException e) {
			listener.onError(new WebSocketException(e));
			return;
		}
		listener.onSend(this, frame);
	}

	/**
	 * Starts the closing handshake; the connection ends when the server answers.
	 */
	public void close() {
		if (state == ReadyState.OPEN) {
			state = ReadyState.CLOSING;
			// status 1000, normal closure
			sendFrame(WebSocketFrame.create(8, new byte[] {3, (byte) 0xE8}));
		}
	}

	/**
	 * Reads one header line, without its CR LF.
	 */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0) {
				throw new EOFException();
			}
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString("UTF-8");
	}
}
