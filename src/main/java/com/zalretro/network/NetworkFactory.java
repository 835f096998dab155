/*
 * Builds a WebSocketClient from a config, rejecting a null config with a RuntimeException.
 */
package com.zalretro.network;

public class NetworkFactory {

  public static WebSocketClient create(NetworkConfig config) {
    if (config != null) {
      return new WebSocketClient(config);
    } else {
      throw new RuntimeException("Network configuration object is null.");
    }
  }
}
