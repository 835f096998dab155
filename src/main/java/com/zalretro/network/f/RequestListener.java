package com.zalretro.network.f;

import com.zalretro.network.i.Request;
import com.zalretro.network.i.Response;

public interface RequestListener {

    void onRemoteRequestReceived(Request request);

    void onRequestQueued(Request request);

    void onRequestResponseReceived(Request request, Response response);

}
