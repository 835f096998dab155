/*
 * Helpers for random hex strings and for telling a request timeout apart from other network
 * exceptions.
 */
package com.zalretro.network;

import com.zalretro.network.exception.NetworkException;
import com.zalretro.network.exception.RequestTimeoutException;

import java.security.SecureRandom;
import java.util.Formatter;
import java.util.Random;

public class NetworkUtils {

  private static final Random secureRandom = new SecureRandom();

  public static String generateRandomHex(int length) {
    // Uses length/2 random bytes printed as two lowercase hex digits each, so length 8 gives 4
    // bytes and 8 characters, while an odd length 7 gives 3 bytes and 6 characters.
    byte[] randomBytes = new byte[length/2];
    secureRandom.nextBytes(randomBytes);

    Formatter formatter = new Formatter();
    for (byte b : randomBytes) {
      formatter.format("%02x", b);
    }
    return formatter.toString();
  }

  public static boolean isTimeout(NetworkException e) {
    // Gives false for null.
    return e != null && e instanceof RequestTimeoutException;
  }
}
