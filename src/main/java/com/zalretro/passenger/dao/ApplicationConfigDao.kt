/*
 * Keeps one application configuration record, cached in memory and backed by the base DAO's
 * singleton storage. The static getApplicationConfig reads the cache first, then the stored
 * singleton, and otherwise creates and saves a fresh config. Save and delete update or clear the
 * cache before passing the object to the base DAO.
 */
package com.zalretro.passenger.dao

import com.google.gson.reflect.TypeToken
import com.zalretro.passenger.model.AppConfig as ApplicationConfig
import java.lang.reflect.Type

/**
 * Data access object for the overall application configuration.
 */
class ApplicationConfigDao: PassengerBaseDao<ApplicationConfig>(TYPE) {
    private class ApplicationConfigTypeToken : TypeToken<ApplicationConfig>()

    /**
     * Cache of the last loaded or saved config; null sends the next lookup back to storage.
     */
    private var applicationConfig: ApplicationConfig? = null

    override fun getObjectType(): Type {
        return ApplicationConfigTypeToken().type
    }

    override fun isSingletonDAO(): Boolean {
        return true
    }

    override fun isValidObject(obj: ApplicationConfig?): Boolean {
        // A null object counts as invalid.
        return obj?.isValid ?: false
    }

    private fun iGetApplicationConfig(): ApplicationConfig {
        var config = applicationConfig
        if (config == null) {
            config = singletonInstance
            // Hmm, means nothing was there!  Just create a new one!
            if (config == null) {
                config = ApplicationConfig()
                // The overridden save already fills the cache; the assignment below also covers a
                // config found in storage.
                save(config)
            }

            applicationConfig = config
        }

        return config
    }

    @Synchronized
    override fun save(config: ApplicationConfig) {
        applicationConfig = config
        super.save(config)
    }

    @Synchronized
    override fun delete(config: ApplicationConfig) {
        applicationConfig = null
        super.delete(config)
    }

    companion object {
        private const val TYPE: String = "application_config"
        private val instance: ApplicationConfigDao = ApplicationConfigDao()

        fun getInstance(): ApplicationConfigDao {
            return instance
        }

        fun getApplicationConfig(): ApplicationConfig {
            return getInstance().iGetApplicationConfig()
        }
    }
}
