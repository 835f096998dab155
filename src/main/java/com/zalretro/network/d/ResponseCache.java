package com.zalretro.network.d;

import android.util.LruCache;

import com.zalretro.network.i.Request;

import java.util.HashSet;
import java.util.Set;

public class ResponseCache {
	/**
	 * The response cache. Maps a key of response to Hashsets of their associated requests.
	 */
	private final LruCache<String, Set<Request>> cache;

	/**
	 * Create a new instance of cache for responses.
	 */
	public ResponseCache() {
		// sizeOf is not overridden, so each entry counts as 1: the limit is 5 * 1024 * 1024 =
		// 5,242,880 keys, not bytes.
		cache = new LruCache<>(5 * 1024 * 1024);
	}

	/**
	 * Get requests associated with a response key. This can be null if response is not yet added.
	 *
	 * @param key The key of a response.
	 * @return The set of associated requests with the given response, or null if the response is not
	 * yet added with at least one associated request.
	 */
	public Set<Request> get(String key) {
		return cache.get(key);
	}

	/**
	 * Check if a response with given key exists.
	 *
	 * @param key The key of a response.
	 * @return True if response is cached, False otherwise.
	 */
	public boolean contains(String key) {
		// Like get, this counts as an access and moves the key to most recently used.
		return get(key) != null;
	}

	/**
	 * Add a request to given key.
	 *
	 * @param key     The key of a response.
	 * @param request The request to add to set of associated requests with the response.
	 */
	public void put(String key, Request request) {
		// The existing set is changed in place; duplicates are dropped by HashSet using Request
		// equality.
		Set<Request> requests = get(key);
		if (requests == null) {
			requests = new HashSet<>();
		}

		requests.add(request);
		// Putting the set back also stores a new set and refreshes the key's LRU position.
		cache.put(key, requests);
	}

	/**
	 * Remove all cached requests associated with a response key.
	 *
	 * @param key The key of a response.
	 */
	public void remove(String key) {
		cache.remove(key);
	}
}
