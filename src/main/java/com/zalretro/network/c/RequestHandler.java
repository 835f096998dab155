/*
 * Dispatches incoming server requests whose method matches this handler's name. The request's JSON
 * data is parsed with the registry's shared Gson into the subclass-declared parameter type. The
 * result is then delivered on the handler's looper thread to an optional listener.
 */
package com.zalretro.network.c;

import android.content.Context;
import android.os.Handler;

import com.zalretro.network.NetworkRegistry;
import com.zalretro.network.RequestListener;
import com.zalretro.network.WebSocketClient;
import com.zalretro.network.i.Request;

import java.lang.reflect.Type;

public abstract class RequestHandler<P extends Parameters> extends RequestListener {
	private final com.zalretro.network.c.RequestListener<P> listener;
	private final Handler handler;

	public RequestHandler(Context context, String method, com.zalretro.network.c.RequestListener<P> listener) {
		super(method);
		// Without a context, the Handler binds to the constructing thread's looper, so that thread
		// must have one.
		this.handler = context != null ? new Handler(context.getMainLooper()) : new Handler();
		this.listener = listener;
	}

	@Override
	public void handleRequest(WebSocketClient webSocketClient, Request data) {
		if (getRequestMethod().equals(data.getMethod())) {
			final P parameters = NetworkRegistry.getInstance()
					.getGson()
					.fromJson(data.getData(), getParametersType());

			handler.post(new Runnable() {
				@Override
				public void run() {
					onRequestReceived(parameters);
				}
			});
		}
	}

	private com.zalretro.network.c.RequestListener<P> getListener() {
		return listener;
	}

	public void onRequestReceived(P data) {
		com.zalretro.network.c.RequestListener<P> requestListener = getListener();
		if (requestListener != null) {
			requestListener.onRequestReceived(data);
		}
	}

	/**
	 * Must return P's concrete type, because Gson cannot recover the erased generic.
	 */
	public abstract Type getParametersType();
}
