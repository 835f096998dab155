package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for an Answers event (Crashlytics Answers is not served): a name with attributes.
 */
public abstract class AnswersEvent<T extends AnswersEvent<T>> {
	final Map<String, Object> attributes = new LinkedHashMap<>();

	abstract String name();

	@SuppressWarnings("unchecked")
	T put(String key, Object value) {
		attributes.put(key, value);
		return (T) this;
	}

	@Override
	public String toString() {
		return name() + " " + attributes;
	}
}
