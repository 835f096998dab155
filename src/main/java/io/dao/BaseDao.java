package io.dao;

import android.os.Handler;
import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.View;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalretro.common.model.Identifiable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A Database Access Object to help save and retrieve objects.
 * Use this class to save and retrieve objects in a Couchbase DB.
 *
 * @param <T>
 *            The object type that this DAO handles.
 */
public abstract class BaseDao<T extends Identifiable> {

    private static final String KEY_ID = "_id";
    private static final String KEY_DATA = "data";
    private static final String KEY_TYPE = "type";
    private final String mTypeName;

    /**
     * Each DAO instance owns its own pool of five threads for async queries.
     */
    private final ExecutorService mExecutorService = Executors.newFixedThreadPool(5);

    private final Gson mGson;

    public BaseDao(String typeName, Gson gson) {
        mTypeName = typeName;
        mGson = gson;
    }

    /**
     * Save all the objects in a collection to the database.
     *
     * @param objects
     *            The objects to be saved to the database.
     */
    public void saveAll(Collection<T> objects) {
        // Objects are saved one at a time, so a failure leaves earlier objects saved and later
        // ones still attempted.
        for (T Developer : objects) {
            save(Developer);
        }
    }

    /**
     * Save a single object to the database as JSON.
     *
     * @param Developer
     *            The object to be saved.
     */
    public void save(final T Developer) {
        // The document is fetched before serializing because getDocument may assign a new id to
        // the object, and that id must be part of the stored JSON.
        final Document document = getDocument(Developer);
        final String json = mGson.toJson(Developer);

        try {
            document.update(new Document.DocumentUpdater() {
                @Override
                public boolean update(UnsavedRevision newRevision) {
                    // Starting from the revision's existing user properties keeps any other fields
                    // already on the document.
                    Map<String, Object> properties = newRevision.getUserProperties();
                    // The object is stored as a JSON string, not as nested properties;
                    // getObjectFromDocument casts this entry back to String before parsing.
                    properties.put(KEY_DATA, json);
                    // Every view in this class filters on this type tag, so documents saved under
                    // a different type name are not returned by this DAO.
                    properties.put(KEY_TYPE, mTypeName);
                    newRevision.setUserProperties(properties);
                    return true;
                }
            });

        } catch (CouchbaseLiteException e) {
            // Save failures are only logged; the caller is not told.
            logEx("Failed to save object", e);
        }
    }

    /**
     * This function tells whether the object already has a document in the
     * database.
     *
     * @param object
     *            The object to look up.
     * @return The object exists in the document database.
     */
    public boolean exists(T object) {
        return getDatabase().getDocument(object.getId()) != null;
    }

    /**
     * Not supported: looks up the document and then always throws, because
     * lookups by id should go through a view.
     *
     * @param id
     *            The id of the object.
     * @return Never returns normally.
     */
    public T get(String id) {
        getDatabase().getDocument(id);
        // This always throws; lookups by id must go through a view with the id as key.
        throw new RuntimeException("Use proper view accss plz with id key");
    }

    /**
     * Retrieve the first object of this DAO's type.
     *
     * @return The first object found, or null if none is found.
     */
    public T getFirst() {
        Query q = getView().createQuery();
        // Rows are ordered by the emitted key, so this is the object with the lowest id.
        q.setLimit(1);

        try {
            Iterator<QueryRow> rows = q.run().iterator();

            if (rows.hasNext()) {
                QueryRow row = rows.next();
                return getObjectFromDocument(row.getDocument());
            }
        } catch (CouchbaseLiteException e) {
            logEx("Failed to execute getFirst() query.", e);
        }

        return null;
    }

    /**
     * Fetch all the persisted objects of this DAO's type.
     *
     * @return The list of objects or empty list if none found.
     */
    public List<T> getAll() {
        return getAll(getView());
    }

    public List<T> getAll(View view) {
        return getAll(view, null);
    }

    public List<T> getAll(View view, List<Object> keys) {
        final List<T> results = new ArrayList<>();

        if (view != null) {
            Query q = view.createQuery();
            // A null key list queries every row of the view.
            if(keys != null) q.setKeys(keys);

            try {
                for (QueryRow row : q.run()) {
                    T object = getObjectFromDocument(row.getDocument());
                    // Null results come from documents that failed to parse and were deleted.
                    if (object != null) {
                        results.add(object);
                    }
                }
            } catch (CouchbaseLiteException e) {
                logEx("Failed to execute getFirst() query.", e);
            }
        }

        return results;
    }

    public abstract static class GetAllCallback<T extends Identifiable> {
        public void onPreGetAllCompleted(List<T> results) { }

        public abstract void onGetAllCompleted(List<T> results);
    }

    public void getAllAsync(GetAllCallback callback) {
        getAllAsync(getView(), null, callback);
    }

    public void getAllAsync(final View view, final List<Object> keys, final GetAllCallback callback) {
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, and onGetAllCompleted runs on that thread.
        final Handler handler = new Handler();

        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // Query failures are logged inside getAll, so the callback receives an empty list
                // rather than an error.
                final List results = getAll(view, keys);
                if(callback != null) {
                    // This runs on the worker thread, before the results are posted back.
                    callback.onPreGetAllCompleted(results);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onGetAllCompleted(results);
                        }
                    });
                }
            }
        });
    }

    protected View getView() {
        View view = getViewNamed(null);

        // The map is set only once per view; later calls reuse the existing mapper.
        if(view.getMap() == null) {
            view.setMap(new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    if (mTypeName.equals(document.get(KEY_TYPE))) {
                        // The key is the document id and the value is null, so rows are ordered by
                        // id and each row is read through its document.
                        emitter.emit(document.get(KEY_ID), null);
                    }
                }
            }, "1");
        }

        return view;
    }

    protected View createView(String viewName, final MapFunction mapFunction, String viewVersion) {
        View view = getViewNamed(viewName);

        // If no map function is given and the view has none yet, the view is returned without a
        // mapper.
        if(view.getMap() == null && mapFunction != null) {

            view.setMap(new Mapper() {
                @Override
                public void map(Map<String, Object> document, Emitter emitter) {
                    if(mTypeName.equals(document.get(KEY_TYPE))) {
                        T object = getObjectFromDocument(document);
                        if(object != null) {
                            mapFunction.map(object, emitter);
                        }
                    }
                }
            }, viewVersion);


        }

        return view;
    }

    protected View getViewNamed(String viewName) {
        Database db = getDatabase();
        String viewNameSuffix = "";

        if(viewName != null && viewName.length() > 0) {
            viewNameSuffix = "_" + viewName;
        }

        // For example, type "user" with view "byName" gives "user_byName". A null or empty name
        // gives "user", the same view as getView().
        return db.getView(mTypeName + viewNameSuffix);
    }

    public abstract static class MapFunction<T extends Identifiable> {
        public abstract void map(T object, Emitter emitter);
    }

    public abstract static class FilteredMapFunction<T extends Identifiable> extends MapFunction<T> {

        @Override
        public final void map(T object, Emitter emitter) {
            if(shouldMap(object)) {
                // This emits the same id key and null value as the default view, so getAll(View)
                // reads these rows the same way.
                emitter.emit(object.getId(), null);
            }
        }

        public abstract boolean shouldMap(T object);
    }

    /**
     * Delete the given object from the database.
     *
     * @param Developer
     *            The object that is to be deleted.
     */
    public void delete(T Developer) {
        Document document = getDocument(Developer);
        delete(document);
    }

    public void delete(Document document) {
        if (document != null) {
            try {
                document.delete();

            } catch (NullPointerException|CouchbaseLiteException e) {
                logEx("Failed to delete object", e);
            }
        }
    }

    /**
     * Delete all objects of this DAO's type persisted in the database.
     */
    public void clear() {
        for (T entry : getAll()) {
            delete(entry);
        }
    }

    /**
     * Builds the object from the document.
     *
     * @param document
     *            The document instance
     * @return The object, or null if the stored data could not be parsed
     */
    protected T getObjectFromDocument(Document document) {
        try {
            Map<String, Object> properties = document.getProperties();
            return getObjectFromDocument(properties);

        } catch(JsonSyntaxException e) {
            // The stored data could not be parsed; delete the bad document.
            delete(document);
        }
        return null;
    }

    protected T getObjectFromDocument(Map<String, Object> properties) {
        return deserializeJsonString((String) properties.get(KEY_DATA));
    }

    private T deserializeJsonString(String json) {
        return mGson.fromJson(json, getObjectType());
    }

    protected String getDocumentType(Document document) {
        return getDocumentType(document.getProperties());
    }

    protected String getDocumentType(Map<String, Object> docProperties) {
        return (String) docProperties.get(KEY_TYPE);
    }

    /**
     * Fetches the document for the object, creating one if it does not exist.
     *
     * @param Developer
     *            The object.
     *
     * @return The {@linkplain Document} instance that represents the object.
     */
    private Document getDocument(T Developer) {
        Database db = getDatabase();
        Document document = db.getDocument(Developer.getId());
        // if this is a new object, set its identifier
        if(document == null) {
            document = db.createDocument();
            // This overwrites the caller's object id with the id of the newly created document, so
            // a save with an unknown id stores a new document.
            Developer.setId(document.getId());
        }

        return document;
    }

    protected abstract Database getDatabase();
    protected abstract Type getObjectType();
    protected boolean isSingletonDAO() {
        return false;
    }

    /**
     * Tests whether the object retrieved from the database is valid.
     *
     * @param object
     *            The object to be tested.
     * @return True if the object is valid.
     */
    protected boolean isValidObject(T object) {
        return object != null;
    }

    /**
     * Use this method in conjunction with {@link #isValidObject} to
     * select the correct object when multiple objects have been retrieved from
     * the database.
     *
     * Given a list of objects, this method chooses the correct object to be
     * used.
     *
     * @param objects
     *            The list of objects to chose from.
     * @return The object to be used.
     */
    protected T selectFirstValidObject(List<T> objects) {
        if(objects.size() > 0) {
            for (T object : objects) {
                if (object != null) {
                    if (isValidObject(object)) {
                        return object;
                    }
                }
            }

            // Didn't find a valid object. Just return first one.
            return objects.get(0);
        }

        return null; //no results found
    }


    /**
     * Get single instance of an object where the given implementation calls
     * for it.
     *
     * A singleton DAO can call this method to fetch the necessary singleton.
     *
     * In the case of multiple objects being stored, it fetches the appropriate
     * object, and cleans up the unnecessary instances.
     *
     * @return The object that this DAO holds in singleton form.
     */
    protected T getSingletonInstance() {

        List<T> results = getAll();
        T singletonInstance = selectFirstValidObject(results);

        // Delete any 'invalid' objects if there is more than a single object.
        if (results.size() > 1) {
            // Cleanup re-reads all objects rather than reusing this list.
            singletonCleanup(singletonInstance);
        }

        return singletonInstance;
    }

    /**
     * Ensure only a single instance of the object is retrievable.
     *
     * @param validObject
     *            The object to retain in the database.
     */
    protected void singletonCleanup(T validObject) {
        List<T> results = getAll();

        if(results.size() > 1) {
            // Nothing is deleted unless the subclass overrides isSingletonDAO() to return true,
            // because the default is false.
            if (isValidObject(validObject) && isSingletonDAO()) {
                for (T object : results) {
                    // Objects with no id are deleted as well; hasID() is checked first, so getId()
                    // is only compared when an id exists.
                    if (!object.hasID() || !object.getId().equals(validObject.getId())) {
                        delete(object);
                    }
                }
            }
        }
    }


    protected void logEx(String msg, Exception e) {
        Log.e("BaseDAO", msg, e);
    }
}
