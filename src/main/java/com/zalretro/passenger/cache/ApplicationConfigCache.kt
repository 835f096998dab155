/*
 * Wraps ApplicationConfigDao: get reads the stored config on each call, and update saves it.
 */
package com.zalretro.passenger.cache

import com.zalretro.passenger.dao.ApplicationConfigDao
import com.zalretro.passenger.model.AppConfig

/**
 * Caches the application configuration information for a passenger.
 */
object ApplicationConfigCache : Cache<AppConfig?> {

    override fun get(): AppConfig {
        return ApplicationConfigDao.getApplicationConfig()
    }

    override fun getAsync(callback: ((AppConfig?) -> Unit)?) {
        // not implemented
    }

    override fun update(value: AppConfig?) {
        // Null is skipped, so the inherited clear(), which calls update(null), changes nothing
        // stored.
        if (value != null) {
            ApplicationConfigDao.getInstance().save(value)
        }
    }
}
