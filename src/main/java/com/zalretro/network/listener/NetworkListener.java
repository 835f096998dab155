/*
 * Callbacks about requests: one received from the remote end, one put in the queue, and a response
 * arriving for a request.
 */
package com.zalretro.network.listener;

import com.zalretro.network.i.Request;
import com.zalretro.network.i.Response;

public interface NetworkListener {

    void onRemoteRequestReceived(Request request);

    void onRequestQueued(Request request);

    void onRequestResponseReceived(Request request, Response response);

}
