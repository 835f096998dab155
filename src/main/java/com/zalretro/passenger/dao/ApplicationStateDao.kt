/*
 * Holds the single passenger session record, cached in memory over the base DAO's singleton
 * storage. getApplicationStateObject takes it from the cache, then from storage, and otherwise
 * creates one. A new session, or a stored one without ride options, gets default options and is
 * saved before being cached. clearApplicationState resolves the session this way, then deletes it
 * and empties the cache.
 */
package com.zalretro.passenger.dao

import com.google.gson.reflect.TypeToken
import com.zalretro.passenger.model.MutablePassengerSession as MutableApplicationState
import com.zalretro.passenger.model.PassengerSession
import java.lang.reflect.Type

/**
 * Data access object for the overall application state.
 */
class ApplicationStateDao: PassengerBaseDao<MutableApplicationState>(TYPE) {
    private class ApplicationStateTypeToken : TypeToken<MutableApplicationState>()
    private var applicationState: MutableApplicationState? = null

    override fun isSingletonDAO(): Boolean {
        return true
    }

    override fun isValidObject(state: MutableApplicationState): Boolean {
        // Only a session with an authenticated user counts as valid.
        return state.hasAuthenicatedUser()
    }

    override fun getObjectType(): Type {
        return ApplicationStateTypeToken().type
    }

    @Synchronized
    override fun save(state: MutableApplicationState) {
        // Unlike the config DAO, the cache is set only after the base save returns.
        super.save(state)
        applicationState = state
    }

    override fun delete(state: MutableApplicationState) {
        applicationState = null
        super.delete(state)
    }

    companion object {
        private const val TYPE: String = "application_state"
        private val instance: ApplicationStateDao = ApplicationStateDao()

        fun getInstance(): ApplicationStateDao {
            return instance
        }

        /**
         * Returns the same cached object, typed as PassengerSession.
         */
        fun getApplicationState(): PassengerSession {
            return getApplicationStateObject()
        }

        fun getApplicationStateObject(): MutableApplicationState {
            val dao = getInstance()

            var state = dao.applicationState
            if (state == null) {
                state = dao.singletonInstance
                // Hmm, means nothing was there!  Just create a new one!
                if (state == null) {
                    state = MutableApplicationState()
                    state.createDefaultRideOptions()
                    dao.save(state)
                } else if (!state.hasRideOptions()) {
                    // We need to create default ride options if none exist.
                    state.createDefaultRideOptions()
                    // A stored session lacking ride options is given defaults and saved again, so
                    // a session loaded from storage leaves here with ride options.
                    dao.save(state)
                }

                dao.applicationState = state
            }

            return state
        }

        fun clearApplicationState() {
            // If nothing is stored yet, this first creates and saves a default session, which is
            // then deleted.
            val state = getApplicationStateObject()
            getInstance().delete(state)
        }
    }
}
