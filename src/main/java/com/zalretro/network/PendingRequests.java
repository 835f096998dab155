/*
 * Keeps requests that are waiting for a response in a concurrent map keyed by id.
 * WebSocketClient.sendRequest adds them, MessageHandler removes them on a response and the timeout
 * monitor removes expired ones.
 */
package com.zalretro.network;

import com.zalretro.network.i.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PendingRequests {

  ConcurrentMap<String, Request> requests = new ConcurrentHashMap<String, Request>();

  /**
   * Assigns an id when the request has none, and if that id is already stored, generates one new
   * id and stores the request under it, so two queued requests are not both keyed by the same old
   * id.
   */
  public void addRequest(Request request) {
    if (request.getId() == null) {
      request.generateId();
    }

    String id = request.getId();
    if (requests.containsKey(id)) {
      id = request.generateId();
    }
    requests.put(id, request);
  }

  public Request removeRequest(String requestId) {
    return requests.remove(requestId);
  }

  public void removeRequest(Request request) {
    requests.remove(request.getId());
  }

  public List<Request> getRequests() {
    // Returns a copy, so the timeout check can remove entries while it iterates.
    return new ArrayList<Request>(requests.values());
  }

  public boolean hasRequests() {
    return requests.size() > 0;
  }
}
