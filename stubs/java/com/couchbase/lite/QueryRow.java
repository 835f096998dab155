package com.couchbase.lite;

/** Stand-in for Couchbase Lite 1.x's QueryRow (not served): a row of a query, with its document. */
public class QueryRow {
	private final Document document;

	QueryRow(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}
}
