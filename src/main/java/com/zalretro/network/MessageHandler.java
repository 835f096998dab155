/*
 * Parses one incoming WebSocket text frame on a worker thread and routes it by type. Gson turns
 * the text into a SerializableMessage. A Request goes to the listeners registered for its method,
 * or is stored on the client until one is added. A Response is matched to the outgoing request
 * with the same id, reported to the NetworkListener, handed to that request's delegate as a result
 * or an exception, and then the client may close if idle. Parse errors and any other exception are
 * logged and swallowed, so a bad frame does not end the executor task with an error.
 */
package com.zalretro.network;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalretro.network.exception.ResponseErrorException;
import com.zalretro.network.exception.ResponseHandlingException;
import com.zalretro.network.listener.NetworkListener;
import com.zalretro.network.i.Request;
import com.zalretro.network.i.Response;
import com.zalretro.network.i.SerializableMessage;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageHandler implements Runnable {

  /**
   * Shared by every handler instance and used only to number the log lines of matched responses.
   */
  private static final AtomicInteger responseCounter = new AtomicInteger();
  private final String message;
  private final Gson gson;
  private final WebSocketClient client;
  private final NetworkListener listener;

  public MessageHandler(WebSocketClient client, String message, Gson gson) {
    this.client = client;
    this.message = message;
    this.gson = gson;
    // The listener is captured once here, so a setListener call made after this handler was
    // created does not affect it.
    this.listener = client.getListener();
  }

  @Override
  public void run() {
    processMessage(message);
  }

  private void processMessage(String message) {

    try {
      // parse body into message
      if (NetworkDebug.verbose) {
        Logger.d("About to process message..");
      }

        // Which subclass comes back, Request, Response or neither, depends on the adapters in the
        // Gson built from the configured GsonBuilderFactory.
        SerializableMessage msg = gson.fromJson(message, SerializableMessage.class);

        if (NetworkDebug.verbose) {
          Logger.d("Handling message -> [%s]", gson.toJson(msg));
        }

      if (msg instanceof Request) {
        handleRemoteRequest((Request) msg);
      } else if (msg instanceof Response) {
        handleResponse((Response) msg);
      } else {
        Logger.d("Received Message which will not be handled [%s].", msg);
      }
    } catch (JsonSyntaxException e) {
        // JsonSyntaxException is caught first so malformed JSON is logged as an error, while
        // anything else falls to the warning below.
        Logger.e(e, "Failed to parse response JSON", e);
    } catch (Exception e) {
        Logger.w("Some strange error while processing received message [%s]", e);
    }
  }

  private void handleResponse(Response response) {
    // find corresponding request
    Request request = client.getRequestQueue().removeRequest(response.getId());
    if (request != null) {
        Logger.d("(%d) Found request [%s] for response [%s].", responseCounter.incrementAndGet(), request, response);

      // notify network listener
      if (listener != null) {
        listener.onRequestResponseReceived(request, response);
      }

      // pass response or error to the request delegate
      Request.RequestDelegate requestDelegate = request.getRequestDelegate();
      if (requestDelegate != null) {
        if (response.hasError()) {
          // Error responses are wrapped in ResponseErrorException, from which
          // ErrorExtractor.toResponseError can recover the ErrorResponse.
          requestDelegate.onRequestException(new ResponseErrorException(response.getErrorResponse(gson)));
        } else {
          try {
            requestDelegate.onReceiveResponse(response);
          } catch (Exception e) {
              // An exception thrown inside the delegate's own onReceiveResponse is passed back to
              // the same delegate as a ResponseHandlingException instead of escaping this handler.
              Logger.e(e, "Exception occured while passing response to request [%s]", request);
            requestDelegate.onRequestException(new ResponseHandlingException(e));
          }
        }
      }

      // The request was just removed from the queue, so if connectivity is disabled and this was
      // the last pending request, the connection closes here.
      client.closeIfIdle();
    } else {
        Logger.i("Found no request for response [%s]", response);
    }
  }

  private void handleRemoteRequest(Request request) {
    // find request listeners
    final String requestMethod = request.getMethod();
    // Requests without a method are dropped without notifying the NetworkListener.
    if (requestMethod != null) {

      ListenerRegistry registry = client.getListenerRegistry();
      // Iterating a copy keeps listeners that are added or removed during handling from disturbing
      // the loop.
      Set<RequestListener> listeners = new HashSet<RequestListener>(registry.getListeners(requestMethod));

      // notify network listener
      if (listener != null) {
        listener.onRemoteRequestReceived(request);
      }

      // With no listener, the request is kept per method, and addRequestListener later replays it
      // through dispatchPendingRequests.
      if (listeners.size() == 0) {
        // store request until a listener for its method is added
        client.storeUnhandledRequest(requestMethod, request);
      } else {
        // forward request to listeners
        for (RequestListener requestListener : listeners) {
          Logger.d("Notifying listener:\n[%s] of request:\n[%s -> %s]", requestListener, requestMethod,
              request);
          if (requestListener != null) {
            requestListener.handleRequest(client, request);
          }
        }
      }
    }
  }
}
