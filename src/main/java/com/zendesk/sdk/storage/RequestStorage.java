/*
 * Keeps per-request bookkeeping in its own private SharedPreferences file. It holds a list of
 * known request ids stored as one joined string, a comment count per request, and a deprecated
 * last-read timestamp per request. Each per-request value lives under a key built from a fixed
 * prefix and the request id. Missing values are signalled by a -1 default that the getters turn
 * into null.
 */
package com.zendesk.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendesk.logger.Logger;
import com.zendesk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RequestStorage {
    private static final String LOG_TAG = RequestStorage.class.getSimpleName();

    private static final String PREFS_NAME = "zendesk-authorization";
    private static final String REQUEST_KEY = "stored_requests";
    private static final String PREFS_COMMENT_COUNT_KEY_PREFIX = "request-id-cc";

    @Deprecated
    private static final String PREFS_LAST_READ_TIME_KEY_PREFIX = "request-id";
    /**
     * Null when no context was given; getStoredRequestIds and storeRequestId skip their work in
     * that case.
     */
    private final SharedPreferences mStorage;

    RequestStorage(Context context) {
        this.mStorage = context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (mStorage == null) {
            Logger.w(LOG_TAG, "Storage was not initialised, requests will not be stored.");
        }
    }

    private String getCommentCountKey(String requestId) {
        // For request id 42 this yields request-id-cc-42.
        return String.format(Locale.US, "%s-%s", PREFS_COMMENT_COUNT_KEY_PREFIX, requestId);
    }

    @Deprecated
    private String getKey(String requestId) {
        // For request id 42 this yields request-id-42, a different key from the comment count one.
        return RequestStorage.PREFS_LAST_READ_TIME_KEY_PREFIX + "-" + requestId;
    }

    void delete() {
        // Clears the whole file: stored request ids, comment counts and timestamps alike.
        mStorage.edit().clear().apply();
    }

    public Integer getCommentCount(String requestId) {
        if (!StringUtils.isNotEmpty(requestId)) {
            Logger.d(LOG_TAG, "Invalid requestId provided");
            return null;
        }

        String key = getCommentCountKey(requestId);
        // -1 marks an absent count, and setCommentCount rejects negatives, so a stored value never
        // collides with it; nothing stored for 42 gives null, while a stored 3 gives 3.
        int count = mStorage.getInt(key, -1);

        return (count == -1) ? null : count;
    }

    @Deprecated
    public Long getLastReadTimestamp(final String requestId) {
        Long result = null;
        if (requestId != null) {
            final String key = getKey(requestId);
            // -1 is the absent marker here too; a null request id also yields null.
            final long storedValue = mStorage.getLong(key, -1);

            if (storedValue != -1) {
                result = storedValue;
            }
        }
        return result;
    }

    public List<String> getStoredRequestIds() {
        List<String> result = new ArrayList<String>();

        if (mStorage != null) {
            // Ids are kept as a single string produced by StringUtils.join and split back here;
            // the result is a new list, empty when nothing is stored.
            final String storedValue = mStorage.getString(REQUEST_KEY, "");

            if (StringUtils.isNotEmpty(storedValue)) {
                result.addAll(StringUtils.split(storedValue));
            }
        }
        return result;
    }

    public void setCommentCount(String requestId, int commentCount) {
        // Empty ids and negative counts are dropped with a debug log, which keeps -1 free as the
        // absent marker.
        if (!StringUtils.isNotEmpty(requestId) || commentCount < 0) {
            Logger.d(LOG_TAG, "Invalid requestId or commentCount provided");
            return;
        }

        String key = getCommentCountKey(requestId);
        mStorage.edit().putInt(key, commentCount).apply();
    }

    @Deprecated
    public void setLastReadTimestamp(final String requestId, final long timestamp) {
        final String key = getKey(requestId);
        mStorage.edit().putLong(key, timestamp).apply();
    }

    public void storeRequestId(String requestId) {
        if (mStorage != null && StringUtils.isNotEmpty(requestId)) {
            List<String> requestIds = getStoredRequestIds();

            // Duplicates are skipped; otherwise the whole list is rejoined and rewritten, so
            // adding 3 to a stored [1, 2] stores [1, 2, 3].
            if (!requestIds.contains(requestId)) {
                requestIds.add(requestId);

                final String joinedRequestIds = StringUtils.join(requestIds);
                mStorage.edit().putString(REQUEST_KEY, joinedRequestIds).apply();
            }
        }
    }
}
