package com.zalretro.network.serialization;

import com.google.gson.GsonBuilder;

/**
 * Builds specific configurations of {@link GsonBuilder}.
 */
public interface GsonBuilderFactory {
	/**
	 * GsonBuilder is mutable, so anything a caller adds to the returned builder stays on that
	 * instance.
	 */
	public GsonBuilder createGsonBuilder();
}
