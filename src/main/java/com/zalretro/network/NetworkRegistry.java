/*
 * Keeps one process-wide instance that holds the shared Gson and a name-to-coder map with
 * Base64Coder and ZlibCoder. initialize must run before getInstance, which throws otherwise, and
 * WebSocketClient's constructor and RequestExecutor both call getInstance. After the first call,
 * initialize returns the existing instance and ignores any new config.
 */
package com.zalretro.network;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.zalretro.network.e.Base64Coder;
import com.zalretro.network.e.Coder;
import com.zalretro.network.e.ZlibCoder;
import com.zalretro.network.serialization.BaseGsonBuilder;
import com.zalretro.network.serialization.GsonBuilderFactory;

import java.util.HashMap;
import java.util.Map;

public class NetworkRegistry {

  static {
    // Runs once when the class loads, before the first initialize, so logging uses this tag from
    // the start.
    Logger.init("Splyt-Network-Client");
  }

  private static NetworkRegistry instance;

  /**
   * Map containing all registered coders by name
   */
  private final Map<String, Coder> handlers = new HashMap<String, Coder>();

  private final Gson gson;
  private final GsonBuilderFactory gsonProvider;
  private NetworkConfig config;

  private NetworkRegistry(NetworkConfig config) {

    this.config = config;

    // gson json decoder
    this.gsonProvider = config.getGsonProvider();
    this.gson = createGson();

    // initialize coders
    registerHandler(new Base64Coder());
    registerHandler(new ZlibCoder());
  }

  public static NetworkRegistry getInstance() {
    if (instance == null) {
      throw new RuntimeException(
          "Networking not initialized. " + "Need to call initializeNetworking(NetworkConfig...)");
    }
    return instance;
  }

  /**
   * Register a coder which can then be looked up by its name.
   *
   * @param handler coder instance
   */
  private void registerHandler(Coder handler) {
    if (handler != null) {
      // Coders are keyed by getName, so a second coder with the same name replaces the first.
      handlers.put(handler.getName(), handler);
    }
  }

  public Coder getHandler(String name) {
    return handlers.get(name);
  }

  /**
   * Synchronized so concurrent first calls create only one instance; getInstance itself is not
   * synchronized and relies on this having finished.
   */
  public static synchronized NetworkRegistry initialize(NetworkConfig config) {
    if (instance == null) {
      instance = new NetworkRegistry(config);
    }
    return getInstance();
  }

  public Gson createGson() {
    // Falls back to a BaseGsonBuilder when the config's factory was set to null, and builds a new
    // Gson on every call, while getGson returns the one made in the constructor.
    return gsonProvider != null ? gsonProvider.createGsonBuilder().create() : new BaseGsonBuilder().createGsonBuilder()
        .create();
  }

  public Gson getGson() {
    return gson;
  }
}
