package com.galnotra.sdk;

/**
 * Stand-in for the Facebook SDK's exception (called by a short name).
 */
public class hi extends RuntimeException {

    public hi(String message) {
        super(message);
    }
}
