/*
 * Response envelope whose success flag decides whether it is an error. The error comes from the
 * error field or, when that is absent, is parsed from the data object.
 */
package com.zalretro.network.i;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.zalretro.network.ErrorResponse;

/**
 * Represents a response message which can either have an error message appended ({@link ErrorResponse}) or not.
 */
public class Response extends Message {

    @Expose
    private boolean success;
    @Expose
    private ErrorResponse error;

    public Response() {
        super(MessageType.RESPONSE);
    }

    public boolean hasError() {
        // A missing success field stays false, so such a response counts as an error.
        return !success;
    }

    public ErrorResponse getErrorResponse(Gson gson) {
        // The result is cached: later calls return the same object whatever Gson they pass, and
        // the method never returns null.
        if (error == null) {
            JsonObject data = getData();
            if (data != null) {
                error = gson.fromJson(data, ErrorResponse.class);
            } else {
                error = new ErrorResponse();
            }
        }
        return error;
    }
}
