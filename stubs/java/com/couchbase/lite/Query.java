package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for Couchbase Lite 1.x's Query (not served): runs a View's map over the documents. */
public class Query {
	private final Database database;
	private final View view;
	private int limit = Integer.MAX_VALUE;
	private List<Object> keys;

	Query(Database database, View view) {
		this.database = database;
		this.view = view;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setKeys(List<Object> keys) {
		this.keys = keys;
	}

	/** The emitted rows, in document order, whose key is one of the keys (when set), up to the limit. */
	public List<QueryRow> run() throws CouchbaseLiteException {
		final List<QueryRow> rows = new ArrayList<>();
		for (final Map<String, Object> document : database.readAll()) {
			view.getMap().map(document, new Emitter() {
				@Override
				public void emit(Object key, Object value) {
					if ((keys == null || keys.contains(key)) && rows.size() < limit) {
						rows.add(new QueryRow(database.getDocument((String) document.get("_id"))));
					}
				}
			});
		}
		return rows;
	}
}
