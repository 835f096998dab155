/*
 * Sends one request on the client's single request thread. It prepares and serializes the request
 * with the registry's Gson. It then loops until it finds an open socket or is aborted, waiting up
 * to 250 ms per round. It registers as an observer of the client's connection observable, which
 * wakes it as soon as a socket opens, and removes itself after the loop before telling the client
 * the request is sent.
 */
package com.zalretro.network;

import com.orhanobut.logger.Logger;
import com.zalretro.network.i.Request;
import com.zalretro.network.i.SerializableMessage;
import com.koushikdutta.async.http.WebSocket;

import java.util.Observable;
import java.util.Observer;

public class RequestExecutor implements Runnable, Observer {

  private final Request request;
  private final WebSocketClient client;
  private boolean messageSent = false;
  private boolean cancelled = false;

  public RequestExecutor(WebSocketClient client, Request request) {
    this.client = client;
    this.request = request;
  }

  @Override
  public void run() {
    request.prepare();

    // Registering before the first socket check means an open event arriving during the loop wakes
    // the wait early; a notify that comes before wait starts is lost, but the 250 ms bound still
    // retries.
    getObservable().addObserver(this);

    // Serializing as SerializableMessage makes Gson use the adapters registered for the base type
    // rather than the request's runtime class.
    String data = NetworkRegistry.getInstance().getGson().toJson(request,
        SerializableMessage.class);

    request.start();
    // Both flags are checked only between rounds, so an abort takes effect after the current wait
    // of at most 250 ms.
    while (!messageSent && !cancelled) {

      // send as soon as an open socket is available
      final WebSocket socket = getOpenSocket();
      if (socket != null) {
        Logger.d("Sending message...");
        Logger.json(data);

        socket.send(data);
        messageSent = true;
      } else {
        waitForConnection();
      }
    }

    getObservable().deleteObserver(this);
    // Runs whether the loop ended by sending or by abort, removing this executor from the client's
    // pending map.
    client.onRequestSent(request);
  }

  @Override
  public void update(Observable observable, Object o) {
    wakeUp();
  }

  public Observable getObservable() {
    return client.getConnectionObservable();
  }

  /**
   * wait and notify lock this executor object, so only the wakeUp call from update can cut the 250
   * ms wait short.
   */
  private synchronized void waitForConnection() {
    // wait maximum of 250 ms before trying to send request again / check connection
    try {
      this.wait(250);
    } catch (InterruptedException e) {
      Logger.i("NetworkRequestExecutor thread woken up by connection...");
    }
  }

  private synchronized void wakeUp() {
    this.notify();
  }

  private WebSocket getOpenSocket() {
    final WebSocket socket = client.getSocket();
    if (socket != null && socket.isOpen()) {
      return socket;
    } else {
      return null;
    }
  }

  public void abort(WebSocketClient.RequestStatus status) {
    // Only sets the flag read by the run loop, and has no effect on a message that was already
    // sent.
    cancelled = true;
  }
}
