package com.couchbase.lite;

/** Stand-in for Couchbase Lite 1.x's Emitter (not served): receives the rows a map function emits. */
public interface Emitter {
	void emit(Object key, Object value);
}
