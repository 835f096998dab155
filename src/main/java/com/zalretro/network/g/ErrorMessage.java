/*
 * Carries one error text, read from and written to JSON key "message".
 */
package com.zalretro.network.g;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorMessage {

    @Expose
    @SerializedName("message")
    public String message;
}
