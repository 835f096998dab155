/*
 * Returns the ErrorResponse carried by a ResponseErrorException, or null for any other exception
 * or null.
 */
package com.zalretro.network;

import com.zalretro.network.exception.NetworkException;
import com.zalretro.network.exception.ResponseErrorException;

public class ErrorExtractor {

  public static ErrorResponse toResponseError(NetworkException e) {
    return (e instanceof ResponseErrorException) ? ((ResponseErrorException) e).getErrorResponse() : null;
  }

}
