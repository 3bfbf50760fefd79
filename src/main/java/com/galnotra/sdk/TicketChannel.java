/*
 * Keeps one websocket chat connection for a support ticket. A worker thread takes ticket ids from
 * the delay queue, gets the endpoint from /api/chats, builds a direct or proxied socket from the
 * endpoint URI and connects with a TicketSocketListener. The listener sets ticketId once the
 * socket opens and clears ticketId and socket when it closes, and both sides coordinate through
 * lock. Outgoing messages and status changes are saved to messageStore with status 0 before
 * sending, and incoming events pass through dispatchMessage.
 */
package com.galnotra.sdk;

import android.content.Context;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent a long lived connection between client and server.
 */
public final class TicketChannel extends DelayedWorker<String> {

	/**
	 * runLoop holds this monitor while checking ticketId and socket, and TicketSocketListener
	 * holds it while setting or clearing them.
	 */
	final Object lock = new Object();

	/**
	 * current ticket id, set once the socket has been opened
	 */
	String ticketId;
	/**
	 * Null when no connection is in progress. runLoop sets it, and the connect-failure path and
	 * the listener's onClose reset it.
	 */
	WebSocketClient socket;
	/**
	 * saveEvent returns the id that is sent as the payload "id" and later passed to consume and
	 * markFailed.
	 */
	final EventStore messageStore;
	private final Context context;

	public TicketChannel(Context context) {
		super(context);
		this.context = context;
		messageStore = new EventStore(context);
	}

	/**
	 * Routes an incoming event by its "type". Messages and status changes are saved with status 1
	 * when they carry "reply_to" and 2 otherwise, and attachments always get 2. For example,
	 * {"type":"message","reply_to":5} is saved with status 1. "hello" and unknown types are
	 * ignored. A missing "type" throws JSONException.
	 */
	void dispatchMessage(JSONObject json) throws JSONException {
		final String messageType = json.getString("type");
		switch (messageType) {
			case "hello":
				break;
			case "message": {
				final int status = json.has("reply_to") ? 1 : 2;
				messageStore.saveEvent(json, status);
				break;
			}
			case "attachment": {
				messageStore.saveEvent(json, 2);
				break;
			}
			case "change_status":
				final int status = json.has("reply_to") ? 1 : 2;
				messageStore.saveEvent(json, status);
				// The status change is saved before the socket closes.
				if (json.getString("status").equals("confirmed")) {
					// disconnect on confirm
					socket.close();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public final void runLoop() {
		while (true) {
			try {
				final String ticketId = takeNext();
				if (ticketId == null) {
					DebugLog.logDebug("ticket_id is null, ignore");
					continue;
				}
				synchronized (lock) {
					// A ticket whose socket has already opened is skipped, because ticketId is
					// only set in onOpen.
					if (ticketId.equals(this.ticketId)) {
						DebugLog.logDebug("already connected, ignore ticketId: " + ticketId);
						continue;
					}
					// A different ticket arriving while a socket exists closes it and retries 1000
					// ms later. If socket is still set then, this path repeats.
					if (socket != null) {
						DebugLog.logDebug("new ticket: " + ticketId + " comming, this should never happen!!!");
						socket.close();
						enqueue(ticketId, 1000);
						continue;
					}
					DebugLog.logDebug("connect to " + ticketId);
				}
				try {
					JSONObject chatProps = ApiClient.getInstance().post("/api/chats", null);
					// A null reply requeues the same ticket after 60000 ms instead of failing.
					if (chatProps == null) {
						DebugLog.logDebug("get ws endpoint failed, will retry in 60 seconds.");
						enqueue(ticketId, 60000);
						continue;
					}
					messageStore.purgeStaleEvents();
					WebSocketConfig config = new WebSocketConfig();
					config.connectionTimeout = 10000;
					String endpoint = chatProps.getString("endpoint");
					if (endpoint == null) {
						throw new IllegalArgumentException("The given URI is null.");
					}
					URI uri = URI.create(endpoint);
					if (uri == null) {
						throw new IllegalArgumentException("The given URI is null.");
					}
					String scheme = uri.getScheme();
					String userInfo = uri.getUserInfo();
					String host = uri.getHost();
					int port = uri.getPort();
					String rawPath = uri.getRawPath();
					String rawQuery = uri.getRawQuery();
					if (scheme == null || scheme.length() == 0) {
						throw new IllegalArgumentException("The scheme part is empty.");
					}
					boolean secure;
					// wss and https mean secure, ws and http mean plain, and any other scheme
					// throws. These IllegalArgumentExceptions, like one from URI.create, are not
					// among the caught types, so they leave runLoop.
					if (!"wss".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
						if (!"ws".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
							throw new IllegalArgumentException("Bad scheme: " + scheme);
						}
						secure = false;
					} else {
						secure = true;
					}
					if (host == null || host.length() == 0) {
						throw new IllegalArgumentException("The host part is empty.");
					}
					// Normalizes the path: "chat" becomes "/chat", and a null or empty path
					// becomes "/".
					if (rawPath != null && rawPath.length() != 0) {
						if (!rawPath.startsWith("/")) {
							rawPath = "/" + rawPath;
						}
					} else {
						rawPath = "/";
					}
					// uri.getPort() is -1 when the endpoint has no explicit port. That value and
					// the secure flag go to determinePort.
					int targetPort = WebSocketConfig.determinePort(port, secure);
					SocketConnection connection;
					// With a proxy, the raw socket reaches the proxy address and the tunnel
					// targets the real host and port. An SSL factory is passed only for secure
					// endpoints.
					if (config.proxySettings.host != null) {
						// connect through the configured proxy
						int proxyPort = WebSocketConfig.determinePort(config.proxySettings.port, config.proxySettings.secure);
						ProxyConfig proxy = config.proxySettings;
						Socket rawSocket = proxy.socketFactorySettings.selectFactory(proxy.secure).createSocket();
						HostAddress proxyAddress = new HostAddress(config.proxySettings.host, proxyPort);
						ProxyTunnel tunnel = new ProxyTunnel(rawSocket, host, targetPort, config.proxySettings);
						SSLSocketFactory sslFactory = secure ? (SSLSocketFactory) config.socketFactorySettings.selectFactory(secure) : null;
						connection = new SocketConnection(rawSocket, proxyAddress, 10000, tunnel, sslFactory, host, targetPort);
					} else {
						Socket rawSocket = config.socketFactorySettings.selectFactory(secure).createSocket();
						HostAddress address = new HostAddress(host, targetPort);
						connection = new SocketConnection(rawSocket, address, 10000);
					}
					String hostPart = port >= 0 ? host + ":" + port : host;
					String pathPart = rawQuery != null ? rawPath + "?" + rawQuery : rawPath;
					socket = new WebSocketClient(config, secure, userInfo, hostPart, pathPart, connection).setPingInterval(600000L);
					socket.setListener(new TicketSocketListener(this, ticketId));
					socket.connect();
				} catch (JSONException | IOException | WebSocketException e) {
					e.printStackTrace();
					if (socket != null && socket.isState(ReadyState.OPEN)) {
						socket.close();
					}
					socket = null;
				}
			} catch (InterruptedException ie) {
				ie.printStackTrace();
				return;
			}
		}
	}

	/**
	 * Delay 0 lets the worker take the ticket as soon as it is free.
	 */
	public final void connectTicket(String ticketId) {
		enqueue(ticketId, 0);
	}

	/**
	 * Removes the stored event and sends its text again through sendMessage, which stores it anew
	 * and schedules a new AckTask.
	 */
	public final void resendQueued(long messageId) {
		sendMessage(messageStore.consume(messageId).getText());
	}

	public final String getTicketId() {
		return ticketId;
	}

	public final void ackMessage(long messageId) {
		messageStore.consume(messageId);
	}

	/**
	 * The message is stored with status 0 before sending, and the id the store returns goes into
	 * the payload. Once the 15000 ms timeout passes, AckTask marks it failed if it is still
	 * unacknowledged.
	 */
	public final void sendMessage(String text) {
		try {
			JSONObject json = new JSONObject().put("type", "message").put("ticket_id", ticketId).put("text", text).put("timestamp", DeviceUtils.currentTimeSeconds());
			final long messageId = messageStore.saveEvent(json, 0);
			json.put("id", messageId);
			// When disconnected the payload is not sent, but it stays stored and the AckTask is
			// still scheduled.
			if (isConnected()) {
				socket.send(json.toString());
			}
			TaskRunner.wrap(new AckTask(this, messageId)).setTimeout(15000).submit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like sendMessage, but no AckTask is scheduled for status changes.
	 */
	private void sendStatus(String status) {
		try {
			JSONObject json = new JSONObject().put("type", "change_status").put("ticket_id", ticketId).put("status", status).put("timestamp", DeviceUtils.currentTimeSeconds());
			final long messageId = messageStore.saveEvent(json, 0);
			json.put("id", messageId);
			if (isConnected()) {
				socket.send(json.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final void markConfirmed() {
		sendStatus("confirmed");
	}

	public final void markWaitingForUser() {
		sendStatus("waiting_for_user");
	}

	public final boolean isConnected() {
		return socket != null && socket.isState(ReadyState.OPEN);
	}

	/**
	 * Only an open socket is closed. ticketId and socket are cleared by the listener's onClose,
	 * not here.
	 */
	public final void disconnect() {
		if (isConnected()) {
			socket.close();
		}
	}
}
