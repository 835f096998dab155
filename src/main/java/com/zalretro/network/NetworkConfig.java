/*
 * Holds the settings of one WebSocket connection: URL, subprotocol, Gson factory, timing values in
 * milliseconds and headers. getHeaders builds a fresh map on each call, so a
 * ConnectionHeaderProvider is asked for its headers at the moment the client connects, not when it
 * is set.
 */
package com.zalretro.network;

import com.zalretro.network.serialization.BaseGsonBuilder;
import com.zalretro.network.serialization.GsonBuilderFactory;

import java.util.HashMap;
import java.util.Map;

public class NetworkConfig {

  private final String url;
  private ConnectionHeaderProvider headerProvider;
  private String protocol;
  private int retryLimit = 0; // currently not used
  /**
   * The client closes the connection when no pong has come this many milliseconds after a ping; by
   * default it sits just under the 15000 ms ping interval, so a lost pong is detected by the next
   * scheduled ping.
   */
  private long pongTimeoutMillis = 14500;
  private long pingIntervalMillis = 15000;
  /**
   * A request still queued longer than this is failed with a RequestTimeoutException by the
   * client's timeout monitor.
   */
  private long requestTimeoutMillis = 12000;
  private GsonBuilderFactory gsonProvider = new BaseGsonBuilder();
  private Map<String, String> headers = new HashMap<String, String>();

  public NetworkConfig(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  public String getProtocol() {
    return protocol;
  }

  public GsonBuilderFactory getGsonProvider() {
    return gsonProvider;
  }

  /**
   * Later puts win, so the order sets precedence: stored headers, then the protocol header, then
   * provider headers, for example a provider returning its own Sec-WebSocket-Protocol replaces the
   * value from setProtocol.
   */
  public Map<String, String> getHeaders() {

    // construct part of headers which take precedent over manually set headers
    Map<String, String> connectionHeaders = new HashMap<String, String>(headers);
    // When setProtocol was never called, this header is put with a null value.
    connectionHeaders.put("Sec-WebSocket-Protocol", getProtocol());

    // if we have a header provider, get connection headers at time of connection
    if (headerProvider != null) {
      connectionHeaders.putAll(headerProvider.getConnectionHeaders());
    }
    return connectionHeaders;
  }

  public long getPongTimeout() {
    return pongTimeoutMillis;
  }

  public long getPingInterval() {
    return pingIntervalMillis;
  }

  public long getRequestTimeout() {
    return requestTimeoutMillis;
  }

  // setters

  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  public void setRetryLimit(int limit) {
    this.retryLimit = limit;
  }

  public void setGsonProvider(GsonBuilderFactory gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  public void setHeaderProvider(ConnectionHeaderProvider headerProvider) {
    this.headerProvider = headerProvider;
  }

  public void setPongTimeout(long millis) {
    this.pongTimeoutMillis = millis;
  }

  public void setRequestTimeout(long millis) {
    this.requestTimeoutMillis = millis;
  }

  public interface ConnectionHeaderProvider {

    public Map<String, String> getConnectionHeaders();

  }
}
