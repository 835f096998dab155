/*
 * Exposes the stored passenger session as properties, and each read fetches the session again from
 * ApplicationStateDao. Plain writes go through set, which loads the mutable state object, lets a
 * block change it and saves it via update. Token and locale writes go through updateServerSession.
 * Setting passenger or rideOptions also posts an event on the default EventBus after the save.
 */
package com.zalretro.passenger.cache

import android.content.Context
import com.zalretro.common.model.UserSession
import com.zalretro.passenger.dao.ApplicationStateDao
import com.zalretro.passenger.ride.events.RideEvents.RideOptionsLoaded
import com.zalretro.passenger.ride.events.PassengerEvents.PassengerHolder
import com.zalretro.passenger.model.MutablePassengerSession
import com.zalretro.passenger.model.PassengerSession
import com.zalretro.passenger.model.RideOptions
import com.zalretro.passenger.friends.RegistrationPrePop
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.util.DisplayUtils
import com.zalretro.passenger.util.shared.location.CachedLocation
import de.greenrobot.event.EventBus

/**
 * Caches application state information for a passenger.
 */
object ApplicationStateCache : Cache<PassengerSession> {

    override fun get(): PassengerSession {
        return ApplicationStateDao.getApplicationState()
    }

    override fun getAsync(callback: ((PassengerSession) -> Unit)?) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun update(applicationState: PassengerSession?) {
        // Only a MutablePassengerSession is saved; other sessions and null are dropped without
        // error.
        if (applicationState != null && applicationState is MutablePassengerSession) {
            ApplicationStateDao.getInstance().save(applicationState)
        }
    }

    override fun clear() {
        ApplicationStateDao.clearApplicationState()
    }

    val isShouldSubmitToken: Boolean
        get() {
            // True only when a push token is held but not yet marked as submitted;
            // setHaveSubmittedPushToken(true) makes it false.
            val session = serverSession
            return session.hasGcmToken() && !session.isPushTokenSubmitted
        }

    fun isShouldSubmitLocale(context: Context): Boolean {
        val localeTag = DisplayUtils.getLanguageTag(context)
        val serverSession = ApplicationStateDao.getApplicationState().serverSession
        // When accepted, the tag is written to the session and the session is saved before
        // returning true; otherwise nothing is saved.
        if (serverSession.canSubmitLocale(localeTag)) {
            serverSession.setLocale(localeTag)
            this.serverSession = serverSession
            return true
        } else {
            return false
        }
    }

    /**
     * Cached state values.
     */

    fun setPassenger(callback: (Passenger) -> Unit) {
        get().passenger?.let { passenger ->
            callback(passenger)
            // The callback runs before the passenger is saved again, so its changes persist and a
            // PassengerHolder event follows; with no stored passenger, neither happens.
            this.passenger = passenger
        }
    }

    fun getPassenger(): Passenger? = passenger

    var passenger: Passenger?
        @JvmName("passenger") get() = get().passenger
        set(passenger) {
            // The event is posted after the save, so listeners that read the cache see the new
            // passenger.
            set { listener -> listener.passenger = passenger }
            // notify event bus
            EventBus.getDefault().post(PassengerHolder(passenger))
        }

    fun getRideOptions(): RideOptions? = rideOptions

    var rideOptions: RideOptions?
        @JvmName("rideOptions") get() = get().rideOptions
        set(options) {
            // Saved before RideOptionsLoaded is posted, in the same order as the passenger setter.
            set { listener -> listener.rideOptions = options }
            // notify event bus
            EventBus.getDefault().post(RideOptionsLoaded(options))
        }

    val lastLocation: CachedLocation?
        get() = get().lastLocation

    fun setLastLocation(location: CachedLocation) = set { it.lastLocation = location }

    var serverSession: UserSession
        get() = get().serverSession
        set(serverSession) = set { listener -> listener.serverSession = serverSession }

    fun setRegistrationPrePop(prePop: RegistrationPrePop?) = set { it.registrationPrePop = prePop }

    fun setGcmToken(token: String) =
            updateServerSession { it.gcmToken = token }

    fun setHaveSubmittedPushToken(haveSubmittedGcmToken: Boolean) {
        updateServerSession { it.isPushTokenSubmitted = haveSubmittedGcmToken }
    }

    fun setLocaleSubmitted(isLocaleSubmitted: Boolean) {
        updateServerSession { it.setLocaleSubmitted(isLocaleSubmitted) }
    }

    fun setAccessToken(token: String?) =
            updateServerSession { it.accessToken = token }

    val gcmToken: String?
        get() = get().serverSession.gcmToken

    /**
     * Each call loads, mutates and saves the whole state object, so separate set calls each save
     * once.
     */
    private fun set(block: (MutablePassengerSession) -> Unit) {
        val applicationStateObject = ApplicationStateDao.getApplicationStateObject()
        block(applicationStateObject)
        update(applicationStateObject)
    }

    private fun updateServerSession(block: (UserSession) -> Unit) {
        // The block mutates the session read here, and the setter saves that same object, so the
        // change is persisted.
        val serverSession = serverSession
        block(serverSession)
        this.serverSession = serverSession
    }
}
