/*
 * Request envelope of type REQUEST. By default it advertises one zlib encoding in accept, and it
 * records transient start, sent and timeout times. Its transient RequestDelegate receives either
 * the response or the exception, while prepare() lets subclasses fill data before sending.
 */
package com.zalretro.network.i;

import com.google.gson.annotations.Expose;
import com.zalretro.network.NetworkUtils;
import com.zalretro.network.e.ZlibCoder;
import com.zalretro.network.exception.NetworkException;
import com.zalretro.network.g.Encoding;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Represents a request message with its process-data (time) and appends a callback for the request handling.
 * It fills the {@link #accept} with the default {@link ZlibCoder}.
 */
public class Request extends Message {

    public interface RequestDelegate {
        void onReceiveResponse(Response response);

        void onRequestException(NetworkException e);
    }

    @Expose
    private List<Encoding> accept = Collections.singletonList(ZlibCoder.create());

    private transient RequestDelegate requestDelegate;

    private transient Date dateStart;
    private transient Date dateSent;
    private transient Date dateTimeout;

    Request() {
        super(MessageType.REQUEST);
        // Set at construction and reset by start(), so timing can restart when the request is
        // actually started.
        dateStart = new Date();
    }

    public void prepare() {
    }

    public void start() {
        dateStart = new Date();
    }

    public void timeout() {
        dateTimeout = new Date();
    }

    public void sent() {
        dateSent = new Date();
    }

    public String generateId() {
        // Overwrites any previous id and returns the new one.
        setId(NetworkUtils.generateRandomHex(24));
        return getId();
    }

    @Override
    public String toString() {
        // Message does not override toString, so this is Object's class-and-hash text followed by
        // the id.
        return String.format(Locale.ENGLISH, "%s (%s)", super.toString(), getId());
    }

    public Date getDateStart() {
        return dateStart;
    }

    public Date getDateSent() {
        return dateSent;
    }

    public RequestDelegate getRequestDelegate() {
        return requestDelegate;
    }

    public void setRequestDelegate(RequestDelegate requestDelegate) {
        this.requestDelegate = requestDelegate;
    }
}
