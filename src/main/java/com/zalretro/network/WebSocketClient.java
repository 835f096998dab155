/*
 * Keeps one WebSocket connection and the requests that use it. Outgoing requests go into
 * requestQueue until a response or timeout and into pendingRequests until their RequestExecutor
 * sends them, one at a time on a single thread. Incoming frames run as MessageHandler tasks on a
 * five-thread pool. Nothing connects until enableConnection sets the connectivity flag. A lost
 * connection is retried 2000 ms later while that flag is on, and a missed pong closes the socket.
 * NetworkRegistry must be initialized before construction.
 */
package com.zalretro.network;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.zalretro.network.d.ResponseCache;
import com.zalretro.network.exception.RequestTimeoutException;
import com.zalretro.network.listener.NetworkListener;
import com.zalretro.network.i.Request;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.AsyncHttpGet;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 *
 * The {@code WebSocketClient} class abstracts the WebSocket connection and takes care of reliable message
 * sending by caching requests until they are acknowledged.
 *
 */
public class WebSocketClient {

  // possible request status
  public enum RequestStatus {
    /**
     * The only status, passed to RequestExecutor.abort when the timeout monitor expires a request.
     */
    TIMEOUT
  }

  private final Gson gson;
  /**
   * A single thread means requests are sent in submission order, and one waiting for a socket
   * holds back all later ones.
   */
  private final ExecutorService requestExecutor;
  /**
   * Incoming messages run on up to five threads at once, so they may be handled in a different
   * order than they arrived.
   */
  private final ExecutorService messageExecutor;
  /**
   * Notified each time a socket opens, which wakes RequestExecutors that are waiting to send.
   */
  private final Observable connectionObservable;
  /**
   * Remote requests that had no listener for their method, kept by method until addRequestListener
   * replays them.
   */
  private final ResponseCache unhandledRequests;
  /**
   * Runs the ping, reconnect and request timeout tasks.
   */
  private final ScheduledExecutorService scheduler;
  private final NetworkConfig config;
  private final ListenerRegistry listeners;
  private Future<WebSocket> connectFuture;
  private ScheduledFuture reconnectTask;
  private ScheduledFuture pingTask;
  private ScheduledFuture timeoutTask;
  private PendingRequests requestQueue;
  /**
   * Maps a request not yet sent to its executor, so a timeout can abort the executor;
   * onRequestSent removes the entry.
   */
  private Map<Request, RequestExecutor> pendingRequests;
  /**
   * Both markers are reset to -1 on each new connection and compared by isPingTimedOut.
   */
  private long lastPingSent;
  private long lastPongReceived;
  private WebSocket socket;
  private NetworkListener listener;
  /**
   * Starts off, so sendRequest alone never opens a connection; it is read and written only through
   * the synchronized accessors.
   */
  private boolean connectivityEnabled = false;

  /**
   * Package-private and reached through NetworkFactory; the timeout monitor starts here, before
   * any connection exists.
   */
  WebSocketClient(NetworkConfig config) {

    // assign local objects
    this.config = config;
    this.pendingRequests = new ConcurrentHashMap<Request, RequestExecutor>();
    this.requestExecutor = Executors.newFixedThreadPool(1);
    this.messageExecutor = Executors.newFixedThreadPool(5);
    this.connectionObservable = createConnectionObservable();
    this.scheduler = Executors.newScheduledThreadPool(5);
    this.unhandledRequests = new ResponseCache();

    // initialize gson decoder
    this.gson = NetworkRegistry.getInstance().getGson();

    // initialize request queue
    this.requestQueue = new PendingRequests();

    // listener registry
    this.listeners = new ListenerRegistry();

    // start request timeout check task
    startTimeoutMonitor();
  }

  public Observable getConnectionObservable() {
    return connectionObservable;
  }

  public boolean isConnected() {
    return socket != null && socket.isOpen();
  }

  private synchronized boolean isConnectivityEnabled() {
    return connectivityEnabled;
  }

  PendingRequests getRequestQueue() {
    return requestQueue;
  }

  ListenerRegistry getListenerRegistry() {
    return listeners;
  }

  NetworkListener getListener() {
    return listener;
  }

  /**
   * Called from the request thread when the executor's loop ends, whether by sending or by abort.
   */
  void onRequestSent(Request request) {
    pendingRequests.remove(request);
    request.sent();
  }

  public void addRequestListener(RequestListener requestListener) {
    this.listeners.addListener(requestListener);
    // A new listener at once receives any stored requests for its method.
    dispatchPendingRequests(requestListener);
  }

  public void removeRequestListener(RequestListener requestListener) {
    this.listeners.removeListener(requestListener);
  }

  private synchronized void setConnectivityEnabled(boolean enabled) {
    this.connectivityEnabled = enabled;
  }

  public void setListener(NetworkListener listener) {
    this.listener = listener;
  }

  private synchronized void connect() {

    // An open socket or an attempt in progress makes this a no-op, so repeated calls never start a
    // second connection.
    if (socket != null || connectFuture != null) return;

    Logger.i("Starting WebSocket connection with [%s]", config.getUrl());
    AsyncHttpRequest request = new AsyncHttpGet(config.getUrl().replace("ws://", "http://").replace("wss://", "https://"));
    Map<String, String> headers = config.getHeaders();
    for (String key : headers.keySet()) {
      request.setHeader(key, headers.get(key));
    }
    // The callback runs on the HTTP client's thread and sets the connection fields there without
    // taking this object's lock.
    connectFuture = AsyncHttpClient.getDefaultInstance().websocket(request, config.getProtocol(),
        new AsyncHttpClient.WebSocketConnectCallback() {
      @Override
      public void onCompleted(Exception e, WebSocket webSocket) {
        if (e == null && webSocket != null) {

          Logger.v("WSS Connection Opened [%s]", webSocket);

          // set connection objects and reset tasks
          socket = webSocket;
          // Clearing the future lets hasPendingConnection rely on the socket alone from now on.
          connectFuture = null;

          // set callback for message received
          webSocket.setStringCallback(new WebSocket.StringCallback() {
            @Override
            public void onStringAvailable(String data) {
              Logger.d("Received message");
              Logger.json(data);
              // Each frame is handed to the pool, so parsing and delegate callbacks do not block
              // the socket's callback thread.
              MessageHandler handler = new MessageHandler(WebSocketClient.this, data, gson);
              messageExecutor.submit(handler);
            }
          });

          // set callback for pong received
          webSocket.setPongCallback(new WebSocket.PongCallback() {
            @Override
            public void onPongReceived(String data) {
              Logger.d("Pong received [%s]", data);
              lastPongReceived = System.currentTimeMillis();
            }
          });

          // set callback for disconnect
          webSocket.setClosedCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
              handleDisconnect(ex);
            }
          });

          // Delivery works because the observable's hasChanged always reports true.
          connectionObservable.notifyObservers();
          // Resetting both markers keeps a ping left over from the previous connection from timing
          // out this one.
          lastPingSent = -1;
          lastPongReceived = -1;
          // Returns the existing task if one is still scheduled, so reconnecting never adds a
          // second ping loop.
          schedulePing();
        } else {
          // something went wrong during connection setup
          handleDisconnect(e);
        }
      }
    });
  }

  /**
   * Always cancels the ping loop, but closes and schedules a reconnect only when none is scheduled
   * yet. This keeps repeated close or error callbacks from stacking reconnect attempts.
   */
  private void handleDisconnect(Exception ex) {
    Logger.e(ex, "WebSocket connection was closed. [%s]", socket);

    if (pingTask != null) {
      pingTask.cancel(false);
      pingTask = null;
    }

    if (reconnectTask == null) {
      closeConnection();
      if (isConnectivityEnabled()) {
        Logger.d("Scheduling reconnection task.");
        // The reconnect runs 2000 ms later and connects only if connectivity is still enabled and
        // no socket exists by then.
        reconnectTask = scheduler.schedule(createReconnectTask(), 2000, TimeUnit.MILLISECONDS);
      } else {
        Logger.d("Connectivity disabled, not scheduling reconnection task.");
      }
    } else {
      Logger.d("Reconnect Task already exists, not scheduling another.");
    }
  }

  public synchronized WebSocket getSocket() {
    return socket;
  }

  private Observable createConnectionObservable() {
    return new Observable() {
      @Override
      public boolean hasChanged() {
        // Without this, notifyObservers does nothing, because setChanged is protected and is not
        // called from here.
        return true; // need to enforce notifyObserver()
      }
    };
  }

  private Runnable createReconnectTask() {

    return new Runnable() {
      @Override
      public void run() {
        // Clears its own handle first so the connect that follows and any later disconnect see no
        // scheduled reconnect.
        reconnectTask = null;
        reconnectIfDisconnected();
      }
    };
  }

  private synchronized Future schedulePing() {
    if (pingTask != null) return pingTask;

    Runnable pingTask = new Runnable() {

      private final String payload = "";

      @Override
      public void run() {
        // A local copy keeps a concurrent disconnect that nulls the field from changing the socket
        // in the middle of this run.
        final WebSocket currentSocket = socket;
        if (currentSocket == null || !isConnected()) {
          return;
        }

        if (isPingTimedOut()) {
          Logger.w("WS Ping timed out -> resetting connection.", new Object[0]);
          // The task stays scheduled, but with the socket now null it returns at the check above
          // until a new connection reuses it.
          closeConnection();
        } else {
          Logger.d("Sending WS Ping [%s]", payload);
          currentSocket.ping(payload);
          lastPingSent = System.currentTimeMillis();
        }
      }
    };

    long pingMillis = config.getPingInterval();
    this.pingTask = scheduler.scheduleAtFixedRate(pingTask, pingMillis, pingMillis, TimeUnit.MILLISECONDS);
    return this.pingTask;
  }

  /**
   * With a 14500 ms pong timeout, a ping sent at t=1000 and no pong yet, a check at t=15600 sees
   * 14600 > 14500 and reports a timeout. A pong at t=1200 makes lastPingSent <= lastPongReceived
   * and gives false. No ping yet (-1) also gives false.
   */
  private boolean isPingTimedOut() {
    long currentTime = System.currentTimeMillis();
    long pongTimeout = config.getPongTimeout();

    boolean hasReceivedPong = lastPingSent <= lastPongReceived;
    return lastPingSent != -1 && (lastPongReceived == -1 || !hasReceivedPong)
        && (currentTime - lastPingSent) > pongTimeout;
  }

  private Future startTimeoutMonitor() {

    if (timeoutTask != null) return timeoutTask;

    Runnable timeoutTask = new Runnable() {
      @Override
      public void run() {
        checkRequestTimeouts();
      }
    };

    // Checking every 2500 ms means a request fails between its timeout and 2500 ms later, with the
    // 12000 ms default somewhere from 12000 to 14500 ms after it started.
    this.timeoutTask = scheduler.scheduleAtFixedRate(timeoutTask, 2500, 2500, TimeUnit.MILLISECONDS);
    return this.timeoutTask;
  }

  /**
   * Enables the clients connectivity and immediately tries to connect, unless a connection is pending.
   */
  public synchronized void enableConnection() {
    setConnectivityEnabled(true);
    // Skips the connect attempt when a socket, an attempt in progress or a scheduled reconnect
    // already exists.
    if (!hasPendingConnection()) {
      connectIfEnabled();
    }
  }

  /**
   * Disables the clients connectivity and immediately closes the connection if no request is pending.
   * If {@code force} is set to true, the connection is closed even when requests are pending.
   *
   * @param force - whether to close the connection regardless of pending requests
   */
  public synchronized void disableConnection(boolean force) {
    setConnectivityEnabled(false);
    // Without force and with requests still pending, the connection stays open, and closeIfIdle
    // closes it once a response or timeout empties the queue.
    if (!requestQueue.hasRequests() || force) {
      closeConnection();
    }
  }

  private synchronized boolean hasPendingConnection() {
    return connectFuture != null || reconnectTask != null || socket != null;
  }

  private void connectIfEnabled() {
    if (socket == null && isConnectivityEnabled()) {
      connect();
    }
  }

  private void reconnectIfDisconnected() {
    if (socket == null) {
      connectIfEnabled();
    }
  }

  /**
   * Cancels a scheduled reconnect, closes the socket and cancels an attempt in progress, nulling
   * all three so the next connect is not blocked by its early return.
   */
  private void closeConnection() {
    if (reconnectTask != null) {
      reconnectTask.cancel(true);
    }
    reconnectTask = null;

    if (socket != null) {
      socket.close();
    }
    socket = null;

    if (connectFuture != null) {
      connectFuture.cancel(true);
    }
    connectFuture = null;
  }

  void closeIfIdle() {
    // Closes only when both no request is waiting for a response and connectivity is disabled.
    if (!requestQueue.hasRequests() && !isConnectivityEnabled()) {
      closeConnection();
    }
  }

  private void checkRequestTimeouts() {
    List<Request> requests = requestQueue.getRequests();
    for (Request request : requests) {
      // For example, with the 12000 ms timeout, a request started at t=0 is expired by a check at
      // t=12500, since 12500 > 12000.
      long time = request.getDateStart().getTime();
      long now = new Date().getTime();
      if (now - time > config.getRequestTimeout()) {
        // request timed out, remove it from the queue
        requestQueue.removeRequest(request);

        // if a request executor exists, notify of request timeout and remove it
        RequestExecutor executor = pendingRequests.remove(request);
        if (executor != null) {
          // Stops an executor that is still waiting for a socket, so the request is never sent.
          executor.abort(RequestStatus.TIMEOUT);
        }

        Request.RequestDelegate requestDelegate = request.getRequestDelegate();
        if (requestDelegate != null) {
          requestDelegate.onRequestException(new RequestTimeoutException());
        }

        // A timeout can empty the queue, so this may close a connection that was only kept open
        // for this request.
        closeIfIdle();
      }
    }
  }

  public void sendRequest(Request request) {
    // add request to pending requests
    requestQueue.addRequest(request);

    // create runnable and set request executor
    RequestExecutor executor = new RequestExecutor(this, request);
    pendingRequests.put(request, executor);

    // notify of request being queued
    if (listener != null) {
      listener.onRequestQueued(request);
    }

    // enqueue request runnable on executor
    requestExecutor.execute(executor);
  }

  /**
   * Replays stored requests to every listener registered for the method, not only the newly added
   * one, and then drops them, so each stored request is dispatched in one call only.
   */
  public synchronized void dispatchPendingRequests(RequestListener requestListener) {
    String requestMethod = requestListener.getRequestMethod();
    if (unhandledRequests.contains(requestMethod)) {

      Set<Request> requests = unhandledRequests.get(requestMethod);
      Set<RequestListener> listeners = this.listeners.getListeners(requestMethod);

      for (RequestListener listener : listeners) {
        for (Request request : requests) {
          listener.handleRequest(this, request);
        }
      }
      unhandledRequests.remove(requestMethod);
    }
  }

  public void storeUnhandledRequest(String method, Request request) {
    // Called by MessageHandler when no listener was registered for the method.
    this.unhandledRequests.put(method, request);
  }
}
