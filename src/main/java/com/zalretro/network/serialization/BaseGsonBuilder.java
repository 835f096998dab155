package com.zalretro.network.serialization;

import com.google.gson.GsonBuilder;
import com.zalretro.network.i.SerializableMessage;

/**
 * The default {@link GsonBuilderFactory}: a Gson that reads and writes the network messages
 * (requests, responses and pushes) through the {@link MessageTypeAdapter}.
 */
public class BaseGsonBuilder implements GsonBuilderFactory {

	@Override
	public GsonBuilder createGsonBuilder() {
		return new GsonBuilder().registerTypeAdapter(SerializableMessage.class, new MessageTypeAdapter());
	}
}
