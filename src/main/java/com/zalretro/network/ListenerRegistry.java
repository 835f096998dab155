package com.zalretro.network;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Registry which stores networking listeners for incoming remote requests. Every listener can be mapped
 * against a remote method and gets notified if an according request is issued.
 */
public class ListenerRegistry {

  private final Map<String, Set<RequestListener>> listenersByMethod;

  public ListenerRegistry() {
    listenersByMethod = new HashMap<String, Set<RequestListener>>();
  }

  /**
   * The listener is filed under its request method. Adding the same instance twice keeps a single
   * entry, because sets compare by equality.
   */
  public void addListener(RequestListener listener) {
    getListenersFor(listener).add(listener);
  }

  public void removeListener(RequestListener listener) {
    getListenersFor(listener).remove(listener);
  }

  /**
   * The method is final in RequestListener, so removal finds the same set that addition used.
   */
  private Set<RequestListener> getListenersFor(RequestListener listener) {
    return getListeners(listener.getRequestMethod());
  }

  /**
   * Never returns null: an unknown method gets an empty set stored for it. The returned set is the
   * live one, so callers that change it change the registry.
   */
  public Set<RequestListener> getListeners(String requestMethod) {
    Set<RequestListener> listeners = listenersByMethod.get(requestMethod);
    if (listeners == null) {
      listeners = new HashSet<RequestListener>();
      listenersByMethod.put(requestMethod, listeners);
    }
    return listeners;
  }
}
