package com.couchbase.lite;

import java.util.Map;

/** Stand-in for Couchbase Lite 1.x's Document (not served): one document of a Database, by id. */
public class Document {
	private final Database database;
	private final String id;

	Document(Database database, String id) {
		this.database = database;
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/** The saved properties, with "_id"; null while the document is not saved. */
	public Map<String, Object> getProperties() {
		return database.read(id);
	}

	/** Lets the updater change a new revision of the properties and saves it when it returns true. */
	public void update(DocumentUpdater updater) throws CouchbaseLiteException {
		UnsavedRevision revision = new UnsavedRevision(getProperties());
		if (updater.update(revision)) {
			Map<String, Object> properties = revision.getUserProperties();
			properties.put("_id", id);
			database.write(id, properties);
		}
	}

	public void delete() throws CouchbaseLiteException {
		database.write(id, null);
	}

	public interface DocumentUpdater {
		boolean update(UnsavedRevision newRevision);
	}
}
