/*
 * Holds the error body of a response as Gson reads it, with the "i18n" key mapped to a nested
 * ErrorMessage that carries the localized text. The getters expose the error group and number, the
 * plain, localized and descriptive messages, and the reason as text.
 */
package com.zalretro.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalretro.network.g.ErrorMessage;
import com.zalretro.network.c.Parameters;

/**
 *
 * Standard error object of a response.
 *
 */
public class ErrorResponse extends Parameters {

  @Expose
  public String message;

  @Expose
  public String description;

  @Expose
  public String type;

  @Expose
  public Object reason;

  @Expose
  public int errno;

  @Expose
  public int errgr;

  @Expose
  @SerializedName("i18n")
  public ErrorMessage i18n;

  public int getErrorGroup() {
    return errgr;
  }

  public int getErrorNumber() {
    return errno;
  }

  /**
   * Gives null when the response has no "i18n" object.
   */
  public String getLocalizedMessage() {
    return i18n != null ? i18n.message : null;
  }

  public String getMessage() {
    return message;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Because reason is an Object, a non-string JSON value such as a nested object or number gives
   * an empty string rather than its text, and a missing reason also gives an empty string.
   */
  public String getReasonString() {
    return (reason instanceof String ? reason.toString() : "");
  }
}
