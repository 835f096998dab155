/*
 * Tracks when a set of ApiRequest keys have all finished and reports this to an optional listener.
 * Keys are registered through track, or implicitly when their first result arrives. onSuccess and
 * onFailure record the outcome under the object's lock and then re-check every state. notifyKeys
 * calls onKeyReady once per tracked key. All keys should be tracked before any result arrives;
 * otherwise onAllReady can fire while later keys are still unknown.
 */
package com.zalretro.network.b;

import com.zalretro.network.c.Response;
import com.zalretro.network.exception.NetworkException;
import com.zalretro.network.i.ApiRequest;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ReadinessTracker {
	private final Listener listener;
	private final ConcurrentMap<ApiRequest, State> states = new ConcurrentHashMap<>();

	public ReadinessTracker(Listener listener) {
		this.listener = listener;
	}

	public void track(ApiRequest key) {
		getOrCreateState(key);
	}

	public void notifyKeys() {
		for (ApiRequest key : states.keySet()) {
			if (listener != null) {
				listener.onKeyReady(this, key);
			}
		}
	}

	public synchronized void onSuccess(ApiRequest key, Response result) {
		State state = getOrCreateState(key);
		state.success = true;
		state.done = true;
		state.response = result;

		checkComplete();
	}

	public synchronized void onFailure(ApiRequest key, NetworkException error) {
		State state = getOrCreateState(key);
		state.success = false;
		state.done = true;
		state.error = error;

		checkComplete();
	}

	/**
	 * If every state in states map is complete, notify listener accordingly.
	 */
	private synchronized void checkComplete() {
		// Both flags start true and are ANDed over every state, so one pending key blocks
		// completion and one failure makes the result false. For example, states {done+success,
		// done+failure} give complete=true and noError=false.
		boolean complete = true;
		boolean noError = true;

		for (State value : states.values()) {
			complete &= value.done;
			noError &= value.success;
		}

		if (complete && listener != null) {
			listener.onAllReady(this, noError);
		}
	}

	private State getOrCreateState(ApiRequest key) {
		State value = states.get(key);
		if (value == null) {
			value = new State();
			states.put(key, value);
		}

		return value;
	}

	private class State {
		public boolean done;
		public boolean success;
		public NetworkException error;
		public Response response;
	}

	/**
	 * Call backs for readiness.
	 */
	public interface Listener {
		void onKeyReady(ReadinessTracker tracker, ApiRequest key);

		void onAllReady(ReadinessTracker tracker, boolean success);
	}
}
