package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Couchbase Lite 1.x's Manager (not served): opens each database once, as one JSON file
 * named after it in the app's files dir.
 */
public class Manager {
	public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

	private final File directory;
	private final Map<String, Database> databases = new HashMap<>();

	public Manager(AndroidContext context, ManagerOptions options) {
		directory = context.getFilesDir();
	}

	public synchronized Database getDatabase(String name) throws CouchbaseLiteException {
		Database database = databases.get(name);
		if (database == null) {
			database = new Database(new File(directory, name + ".cblite.json"));
			databases.put(name, database);
		}
		return database;
	}
}
