/*
 * Schedules ping frames, which are final frames with opcode 9 carrying the generator's payload, on
 * a timer thread named PingSender.
 */
package com.galnotra.sdk;

final class PingSender
  extends PingScheduler
{
  public PingSender(WebSocketClient ws, PayloadGenerator payloadGenerator)
  {
    super(ws, "PingSender", payloadGenerator);
  }

  @Override
  protected final WebSocketFrame encode(byte[] payload)
  {
    WebSocketFrame frame = new WebSocketFrame();
    frame.fin = true;
    frame.opcode = 9;
    return frame.setPayload(payload);
  }
}
