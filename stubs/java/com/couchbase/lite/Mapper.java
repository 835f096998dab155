package com.couchbase.lite;

import java.util.Map;

/** Stand-in for Couchbase Lite 1.x's Mapper (not served): a view's map function. */
public interface Mapper {
	void map(Map<String, Object> document, Emitter emitter);
}
