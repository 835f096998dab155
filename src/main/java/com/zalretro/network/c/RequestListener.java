package com.zalretro.network.c;

/**
 * Listener class for messages from server to client.
 */
public abstract class RequestListener<P> extends Message {
	/**
	 * Callback method when request is handled and data is available.
	 *
	 * @param data The data associated with request.
	 */
	public abstract void onRequestReceived(P data);
}
