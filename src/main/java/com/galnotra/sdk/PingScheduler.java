/*
 * Sends periodic control frames on an open WebSocket using one named Timer. setInterval stores the
 * interval and schedules one SendTask; each task sends a frame and schedules the next. Subclasses
 * choose the frame type through encode, and payloads come from an optional generator. The
 * scheduled flag keeps at most one task pending. stop cancels the timer, and a later setInterval
 * creates a new one.
 */
package com.galnotra.sdk;

import java.util.Timer;
import java.util.TimerTask;

abstract class PingScheduler
{
  private final WebSocketClient connection;
  private final String          threadName;
  private boolean               scheduled;
  private long                  intervalMillis;
  private PayloadGenerator      payloadSource;
  private Timer                 timer;

  public PingScheduler(WebSocketClient connection, String threadName, PayloadGenerator payloadSource)
  {
    this.connection = connection;
    this.threadName = threadName;
    this.payloadSource = payloadSource;
  }

  private long getIntervalMillis()
  {
    synchronized (this)
    {
      return this.intervalMillis;
    }
  }

  // Sends one frame and schedules the next while the connection stays open.
  private void sendAndReschedule()
  {
    synchronized (this)
    {
      // An interval of zero or a connection that is not open ends the chain and clears scheduled,
      // so a later setInterval can start it again.
      if ((this.intervalMillis != 0L) && (this.connection.isState(ReadyState.OPEN)))
      {
        this.connection.sendFrame(encode(collectPayload()));
        this.timer.schedule(new SendTask(), this.intervalMillis);
      }
      else
      {
        this.scheduled = false;
      }
    }
  }

  private WebSocketFrame buildPacket()
  {
    return encode(collectPayload());
  }

  private byte[] collectPayload()
  {
    byte[] payload = null;
    if (this.payloadSource != null) {
      // Any Throwable from the generator is swallowed, which leaves the payload null, and the
      // frame is still sent.
      try
      {
        payload = this.payloadSource.generate();
      }
      catch (Throwable e) {}
    }
    return payload;
  }

  protected abstract WebSocketFrame encode(byte[] payload);

  public final void restart()
  {
    setInterval(getIntervalMillis());
  }

  public final void setInterval(long interval)
  {
    // Negative intervals are clamped to 0, which stops further sends.
    if (interval < 0L) {
      interval = 0L;
    }
    synchronized (this)
    {
      this.intervalMillis = interval;
    }
    if ((interval != 0L) && (this.connection.isState(ReadyState.OPEN))) {
      synchronized (this)
      {
        if (this.timer == null) {
          this.timer = new Timer(this.threadName);
        }
        if (!this.scheduled)
        {
          this.scheduled = true;
          this.timer.schedule(new SendTask(), interval);
        }
      }
    }
  }

  public final void stop()
  {
    synchronized (this)
    {
      if (this.timer != null)
      {
        this.scheduled = false;
        this.timer.cancel();
        this.timer = null;
      }
    }
  }

  final class SendTask
    extends TimerTask
  {
    private SendTask() {}

    @Override
    public final void run()
    {
      PingScheduler.this.sendAndReschedule();
    }
  }
}
