package com.couchbase.lite;

/** Stand-in for Couchbase Lite 1.x's CouchbaseLiteException (not served): a storage failure. */
public class CouchbaseLiteException extends Exception {
	public CouchbaseLiteException(Throwable cause) {
		super(cause);
	}
}
