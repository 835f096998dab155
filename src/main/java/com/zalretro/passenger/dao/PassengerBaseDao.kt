/*
 * Binds the generic base DAO to this app. Each subclass passes its type name, and this class adds
 * the application's Gson instance, logging through the app logger and the analytics database as
 * storage.
 */
package com.zalretro.passenger.dao

import com.couchbase.lite.Database
import com.zalretro.common.model.Identifiable
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.util.Logger
import io.dao.BaseDao

/**
 * Wrapper around the base DAO for the passenger side application.
 */
abstract class PassengerBaseDao<T: Identifiable>(val typeName: String): BaseDao<T>(typeName, SplytApplication.gson) {

    override fun logEx(message: String, exception: Exception?) {
        Logger.error(message, exception)
    }

    override fun getDatabase(): Database {
        return SplytApplication.instance.getAnalytics().database!!
    }
}
