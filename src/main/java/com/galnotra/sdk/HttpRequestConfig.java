/*
 * Holds the target of one HTTP request made for a WebSocket connection: the secure flag, host,
 * port, path, method and headers. It also chooses a socket factory based on the secure flag.
 */
package com.galnotra.sdk;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.SocketFactory;

public class HttpRequestConfig
{
  private final WebSocketConfig config;
  final Map<String, List<String>> headers;
  public final SocketFactoryProvider socketFactorySettings;
  public boolean secure;
  public String host;
  public int port;
  String path;
  String method;

  HttpRequestConfig(WebSocketConfig config)
  {
    this.config = config;
    // Header names compare case-insensitively, so "Host" and "host" share one entry.
    this.headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    this.socketFactorySettings = new SocketFactoryProvider();
    this.secure = false;
    this.host = null;
    // The port starts at -1, the same value reset() restores.
    this.port = -1;
    this.path = null;
    this.method = null;
    this.headers.clear();
  }

  private HttpRequestConfig reset() {
    secure = false;
    host = null;
    port = -1;
    path = null;
    method = null;
    headers.clear();
    return this;
  }

  public final boolean isSecure() { return secure; }


  public final String getHost() { return host; }

  public final int getPort() { return port; }

  public final String getPath() { return path; }

  public final String getMethod() { return method; }


  public final Map<String, List<String>> getHeaders() { return headers; }


  /**
   * The factory depends on the current secure flag, so set secure before calling this.
   */
  final SocketFactory createSocketFactory() {
    return socketFactorySettings.selectFactory(secure);
  }
}
