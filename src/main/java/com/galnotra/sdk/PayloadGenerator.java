package com.galnotra.sdk;

/**
 * Makes the payload of each frame a PingScheduler sends.
 */
public interface PayloadGenerator {
	byte[] generate();
}
