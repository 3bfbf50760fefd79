/*
 * Schedules pong frames built by WebSocketFrame.createPongFrame on a timer thread named
 * PongSender.
 */
package com.galnotra.sdk;

final class PongSender
  extends PingScheduler
{
  public PongSender(WebSocketClient ws, PayloadGenerator payloadGenerator)
  {
    super(ws, "PongSender", payloadGenerator);
  }

  @Override
  protected final WebSocketFrame encode(byte[] payload)
  {
    return WebSocketFrame.createPongFrame(payload);
  }
}
