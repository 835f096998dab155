/*
 * Manages a single journey quote record, cached in memory over the base DAO's singleton storage.
 * Reads and setters go through the private getJourneyState. It returns the cache, else the stored
 * singleton, else a newly created and saved state. The setters then change that state and save it
 * back. The companion methods are synchronized on the companion object, while save is synchronized
 * on the DAO instance.
 */
package com.zalretro.passenger.dao

import com.google.gson.reflect.TypeToken
import com.zalretro.passenger.booking.estimate.JourneyQuote
import com.zalretro.passenger.booking.estimate.MutableJourneyQuote as MutableJourneyState
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.booking.estimate.RideQuote
import com.zalretro.passenger.session.UserSession
import java.lang.reflect.Type

/**
 * Data access object for the overall journey state.
 */
class JourneyStateDao: PassengerBaseDao<MutableJourneyState>(TYPE) {
    private class JourneyStateTypeToken : TypeToken<MutableJourneyState>()
    private var journeyState: MutableJourneyState? = null

    override fun isSingletonDAO(): Boolean {
        return true
    }

    override fun getObjectType(): Type {
        return JourneyStateTypeToken().type
    }

    /**
     * The id is ignored: any id yields the single journey state, which is created if needed.
     */
    override fun get(id: String): MutableJourneyState? {
        return getJourneyState()
    }

    @Synchronized
    override fun save(state: MutableJourneyState) {
        super.save(state)
        journeyState = state
    }

    override fun delete(state: MutableJourneyState) {
        journeyState = null
        super.delete(state)
    }

    companion object {
        private const val TYPE: String = "journey_state"
        private val instance: JourneyStateDao = JourneyStateDao()

        private fun getInstance(): JourneyStateDao {
            return instance
        }

        @Synchronized
        fun clearJourneyState() {
            getInstance().clear()
        }

        @Synchronized
        private fun getJourneyState(): MutableJourneyState {
            val dao = getInstance()

            var state = dao.journeyState
            if (state == null) {
                state = dao.singletonInstance
                // Hmm, means nothing was there!  Just create a new one!
                if (state == null) {
                    state = MutableJourneyState()
                    dao.save(state)
                }

                dao.journeyState = state
            }

            return state
        }

        @Synchronized
        fun getJourneyStateObject(): JourneyQuote {
            // Callers get the state typed as JourneyQuote; changes made through the setters below
            // are persisted.
            return getJourneyState()
        }

        @Synchronized
        fun setJourneyRequest(request: RideQuote?) {
            val state = getJourneyState()
            state.setJourneyRequest(request)
            // Each setter saves the whole state right after changing it, so storage matches the
            // cached object.
            getInstance().save(state)
        }

        @Synchronized
        fun setJourney(journey: Ride?) {
            val state = getJourneyState()
            state.setJourney(journey)
            getInstance().save(state)
        }

        @Synchronized
        fun clearCurrentJourneyState() {
            val state = getJourneyState()
            state.setJourney(null)
            // The session's journey progress is reset together with the journey.
            UserSession.journeyProgress = null
            getInstance().save(state)
        }
    }
}
