package com.zalretro.network;

/**
 * The flag is static, so it applies to every client and handler thread at once.
 */
public class NetworkDebug {

  /**
   * Whether to print networking trace.
   */
  public static boolean verbose = false;
}
