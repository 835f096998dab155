package com.couchbase.lite;

/**
 * Stand-in for Couchbase Lite 1.x's View (not served): a named map function over a Database. Its
 * queries run the map over the documents each time, so there is no index a version would invalidate.
 */
public class View {
	private final Database database;
	private Mapper map;

	View(Database database) {
		this.database = database;
	}

	public Mapper getMap() {
		return map;
	}

	public boolean setMap(Mapper mapBlock, String version) {
		map = mapBlock;
		return true;
	}

	public Query createQuery() {
		return new Query(database, this);
	}
}
