package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Couchbase Lite 1.x's UnsavedRevision (not served): the properties being changed. */
public class UnsavedRevision {
	private Map<String, Object> userProperties = new HashMap<>();

	UnsavedRevision(Map<String, Object> properties) {
		if (properties != null) {
			setUserProperties(properties);
		}
	}

	/** A copy of the properties without the special "_" ones. */
	public Map<String, Object> getUserProperties() {
		return new HashMap<>(userProperties);
	}

	public void setUserProperties(Map<String, Object> properties) {
		userProperties = new HashMap<>();
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			if (!entry.getKey().startsWith("_")) {
				userProperties.put(entry.getKey(), entry.getValue());
			}
		}
	}
}
