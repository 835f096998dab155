package com.zalretro.network;

import com.zalretro.network.i.Request;

/**
 *
 * Base class for listeners of incoming remote requests. Each listener is registered for a request method
 * and gets notified of incoming requests of that method.
 *
 */
public abstract class RequestListener {

  private final String requestMethod;

  public RequestListener(String requestMethod) {
    this.requestMethod = requestMethod;
  }

  public String getRequestMethod() {
    return requestMethod;
  }

  public abstract void handleRequest(WebSocketClient client, Request request);

}
