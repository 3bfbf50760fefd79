package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.enums.Opcode;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;

public class WebSocketClientTest {

	private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
	private final CountDownLatch closed = new CountDownLatch(1);

	/** Builds the client as TicketChannel does for a ws:// endpoint. */
	private WebSocketClient client(int port) throws Exception {
		WebSocketConfig config = new WebSocketConfig();
		config.connectionTimeout = 10000;
		SocketConnection connection = new SocketConnection(config.socketFactorySettings.selectFactory(false).createSocket(), new HostAddress("127.0.0.1", port), 10000);
		WebSocketClient client = new WebSocketClient(config, false, null, "127.0.0.1:" + port, "/chat?t=1", connection);
		client.setListener(new WebSocketListener() {
			@Override
			public void onMessage(String message) {
				received.add(message);
			}

			@Override
			public void onClose() {
				closed.countDown();
			}
		});
		return client;
	}

	@Test(timeout = 20000)
	public void talksWithServerAnswersPingAndCloses() throws Exception {
		CountDownLatch started = new CountDownLatch(1), pinged = new CountDownLatch(1), ponged = new CountDownLatch(1);
		BlockingQueue<String> atServer = new LinkedBlockingQueue<>();
		int[] closeCode = {0};
		WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
			@Override public void onOpen(WebSocket conn, ClientHandshake handshake) { atServer.add(handshake.getResourceDescriptor()); }
			@Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { closeCode[0] = code; }
			@Override public void onError(WebSocket conn, Exception ex) { }
			@Override public void onStart() { started.countDown(); }

			@Override
			public void onMessage(WebSocket conn, String message) {
				atServer.add(message);
				conn.sendFragmentedFrame(Opcode.TEXT, ByteBuffer.wrap("re: ".getBytes(StandardCharsets.UTF_8)), false);
				conn.sendFragmentedFrame(Opcode.TEXT, ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8)), true);
				conn.sendPing();
			}

			@Override
			public void onWebsocketPing(WebSocket conn, Framedata f) {
				pinged.countDown();
				super.onWebsocketPing(conn, f);
			}

			@Override
			public void onWebsocketPong(WebSocket conn, Framedata f) {
				ponged.countDown();
			}
		};
		server.start();
		started.await();
		try {
			WebSocketClient client = client(server.getPort()).setPingInterval(100);
			client.connect();
			assertTrue(client.isState(ReadyState.OPEN));
			client.send("{\"type\":\"hello\"}");
			assertEquals("/chat?t=1", atServer.poll(5, TimeUnit.SECONDS));
			assertEquals("{\"type\":\"hello\"}", atServer.poll(5, TimeUnit.SECONDS));
			assertEquals("re: {\"type\":\"hello\"}", received.poll(5, TimeUnit.SECONDS));
			assertTrue("server's ping answered", ponged.await(5, TimeUnit.SECONDS));
			assertTrue("keep-alive ping sent", pinged.await(5, TimeUnit.SECONDS));
			client.close();
			assertTrue(closed.await(5, TimeUnit.SECONDS));
			assertTrue(client.isState(ReadyState.CLOSED));
			Thread.sleep(200);
			assertEquals(1000, closeCode[0]);
		} finally {
			server.stop(1000);
		}
	}

	@Test(timeout = 20000)
	public void refusesWrongAccept() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					while (!in.readLine().isEmpty()) {
					}
					s.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
							+ "Sec-WebSocket-Accept: s3pPLMBiTxaQ9kYGzzhZRbK+xOo=\r\n\r\n").getBytes(StandardCharsets.UTF_8));
					s.getInputStream().read();
				} catch (Exception ignored) {
				}
			}).start();
			WebSocketClient client = client(server.getLocalPort());
			try {
				client.connect();
				fail("handshake accepted");
			} catch (WebSocketException expected) {
				assertFalse(client.isState(ReadyState.OPEN));
			}
		}
	}
}
