/*
 * Opens a Couchbase Lite database by name while a subclass is being constructed and exposes it for
 * reading only. A failed open is logged and retried once, and a second failure is rethrown wrapped
 * in RuntimeException.
 */
package com.zalretro.common.database

import android.content.Context
import android.util.Log
import com.couchbase.lite.Database
import com.couchbase.lite.Manager
import com.couchbase.lite.android.AndroidContext

abstract class DatabaseHolder(context: Context, private val databaseName: String) {

    var database: Database? = null
        private set

    private var manager: Manager? = null
    private var retryCount = 0

    init {
        connect(context)
    }

    /**
     * Opens the database, retrying once before giving up.
     */
    private fun connect(context: Context) {
        try {
            val manager = Manager(AndroidContext(context), Manager.DEFAULT_OPTIONS)
            database = manager.getDatabase(databaseName)
            this.manager = manager
        } catch (ex: Exception) {
            Log.e("DAO", "Failed to initialize couchbase", ex)
            // retryCount is 0 on the first failure, so the recursive call runs; on the second
            // failure it is 1, and the exception escapes the constructor.
            if (retryCount != 0) {
                throw RuntimeException(ex)
            }
            retryCount++
            connect(context)
        }

    }
}
