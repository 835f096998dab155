package com.couchbase.lite;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Couchbase Lite 1.x's Database (not served): the documents' properties by id, kept in
 * memory and written to the database's JSON file on every change, so they outlive the process.
 */
public class Database {
	private static final Gson GSON = new Gson();

	private final File file;
	private final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
	private final Map<String, View> views = new HashMap<>();

	Database(File file) throws CouchbaseLiteException {
		this.file = file;
		if (file.exists()) {
			try (Reader in = new FileReader(file)) {
				Map<String, Map<String, Object>> stored = GSON.fromJson(in,
						new TypeToken<LinkedHashMap<String, Map<String, Object>>>() { }.getType());
				if (stored != null) {
					documents.putAll(stored);
				}
			} catch (IOException e) {
				throw new CouchbaseLiteException(e);
			}
		}
	}

	/** The document with this id, saved or not yet; null for a missing id, as in Couchbase Lite. */
	public Document getDocument(String documentId) {
		if (documentId == null || documentId.isEmpty()) {
			return null;
		}
		return new Document(this, documentId);
	}

	public Document createDocument() {
		return new Document(this, UUID.randomUUID().toString());
	}

	public synchronized View getView(String name) {
		View view = views.get(name);
		if (view == null) {
			view = new View(this);
			views.put(name, view);
		}
		return view;
	}

	synchronized Map<String, Object> read(String documentId) {
		Map<String, Object> properties = documents.get(documentId);
		return properties == null ? null : new HashMap<>(properties);
	}

	synchronized List<Map<String, Object>> readAll() {
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> properties : documents.values()) {
			all.add(new HashMap<>(properties));
		}
		return all;
	}

	/** Stores the properties of a document (null deletes it) and writes the file. */
	synchronized void write(String documentId, Map<String, Object> properties) throws CouchbaseLiteException {
		if (properties == null) {
			documents.remove(documentId);
		} else {
			documents.put(documentId, properties);
		}
		try (Writer out = new FileWriter(file)) {
			GSON.toJson(documents, out);
		} catch (IOException e) {
			throw new CouchbaseLiteException(e);
		}
	}
}
