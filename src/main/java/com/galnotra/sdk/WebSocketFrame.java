package com.galnotra.sdk;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * One RFC 6455 frame. Opcodes: 0 continuation, 1 text, 8 close, 9 ping, 10 pong.
 */
public class WebSocketFrame {

	public boolean fin;
	public int opcode;
	byte[] payload;

	public WebSocketFrame setPayload(byte[] payload) {
		this.payload = payload;
		return this;
	}

	public String getPayloadText() {
		return payload == null ? null : new String(payload, StandardCharsets.UTF_8);
	}

	public static WebSocketFrame createPongFrame(byte[] payload) {
		return create(10, payload);
	}

	static WebSocketFrame create(int opcode, byte[] payload) {
		WebSocketFrame frame = new WebSocketFrame();
		frame.fin = true;
		frame.opcode = opcode;
		return frame.setPayload(payload);
	}

	/**
	 * Writes the frame masked with a random key, as a client must.
	 */
	void write(OutputStream out, Random random) throws IOException {
		int length = payload == null ? 0 : payload.length;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(length + 14);
		buffer.write((fin ? 0x80 : 0) | opcode);
		if (length < 126) {
			buffer.write(0x80 | length);
		} else if (length < 65536) {
			buffer.write(0x80 | 126);
			buffer.write(length >>> 8);
			buffer.write(length);
		} else {
			buffer.write(0x80 | 127);
			for (int shift = 56; shift >= 0; shift -= 8) {
				buffer.write(shift >= 32 ? 0 : length >>> shift);
			}
		}
		byte[] mask = new byte[4];
		random.nextBytes(mask);
		buffer.write(mask);
		for (int i = 0; i < length; i++) {
			buffer.write(payload[i] ^ mask[i % 4]);
		}
		buffer.writeTo(out);
		out.flush();
	}

	/**
	 * Reads one unmasked frame, as a server sends them.
	 */
	static WebSocketFrame read(DataInputStream in) throws IOException {
		int first = in.readUnsignedByte();
		long length = in.readUnsignedByte() & 0x7F;
		if (length == 126) {
			length = in.readUnsignedShort();
		} else if (length == 127) {
			length = in.readLong();
		}
		byte[] payload = new byte[(int) length];
		in.readFully(payload);
		WebSocketFrame frame = create(first & 0x0F, payload);
		frame.fin = (first & 0x80) != 0;
		return frame;
	}
}
