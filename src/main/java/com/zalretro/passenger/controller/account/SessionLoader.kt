/*
 * Restores session state by loading the journey, pool lookup and driver lookup that the cached
 * passenger references, plus one pickup location resolved from whichever of them arrives. Each
 * started request is keyed by controller class in pendingRequests. Every listener marks its entry
 * loaded and calls checkAllDone, which calls SessionCallback once, after all tracked entries are
 * loaded. The activity registered in load stays registered until then, or until finish when
 * nothing had to be loaded.
 */
package com.zalretro.passenger.controller.account

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.util.ViewUtils
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.booking.Trip
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.controller.address2.PickupLocationController
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.trip.lookup.CurrentDriverLookupController
import com.zalretro.passenger.controller.trip.lookup.CurrentPoolLookupController
import com.zalretro.passenger.controller.journey.CurrentJourneyController
import com.zalretro.passenger.controller.network.EmptyRequest
import com.zalretro.passenger.controller.network.booking.GetCurrentJourneyRequest
import com.zalretro.passenger.controller.network.location.GetLocationInfoRequest
import com.zalretro.passenger.controller.network.lookup.GetCurrentDriverLookupRequest
import com.zalretro.passenger.controller.network.lookup.GetCurrentPoolLookupRequest
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.ride.model.RideSelection
import com.zalretro.passenger.session.UserSession

class SessionLoader(context: Context?, private val callback: SessionCallback?) :
    BaseRequestController<EmptyRequest, EmptyRequest.ResponseData>(context) {
    /**
     * Holds one entry per controller class, so at most one journey, pool, driver and pickup
     * request is tracked. Registering a class again replaces its state with a fresh one.
     */
    private val pendingRequests = HashMap<Class<out BaseRequestController<*, *>>, RequestState>()
    /**
     * Read from ApplicationStateCache in load and used later to resolve a trip's pickup point.
     */
    private var passenger: Passenger? = null
    /**
     * Set after checkAllDone reports, so a later mark cannot make it call the callback a second
     * time.
     */
    private var finished = false

    /**
     * loaded is set by both markRequestDone and markFailed. error is set only by markFailed.
     */
    private class RequestState {
        var loaded = false
        var failed = false
        var error: NetworkException? = null
    }

    interface SessionCallback {
        fun onComplete()
        fun onError(error: NetworkException?): Boolean
    }

    private val journeyListener: GetCurrentJourneyRequest.Listener =
        object : GetCurrentJourneyRequest.Listener() {
            override fun onSuccess(responseData: GetCurrentJourneyRequest.ResponseData) {
                // A null journey still marks the journey request done, with no cache update and no
                // pickup fetch.
                val journey = responseData.journey
                if (journey != null) {
                    val activePassenger = journey.activeJourneyPassenger
                    JourneyCache.update(journey)
                    // The pickup request is registered before markRequestDone below, so
                    // checkAllDone finds it pending and cannot report completion before the
                    // location arrives.
                    fetchPickupForRide(journey)
                }
                markRequestDone(CurrentJourneyController::class.java)
            }

            override fun onFailure(e: NetworkException?): Boolean {
                return markFailed(CurrentJourneyController::class.java, e)
            }
        }

    private val poolListener: GetCurrentPoolLookupRequest.Listener =
        object : GetCurrentPoolLookupRequest.Listener() {
            override fun onSuccess(responseData: GetCurrentPoolLookupRequest.ResponseData) {
                // As with the journey, any pickup request is registered before this entry is
                // marked done.
                fetchPickupForTrip(responseData.pool)
                markRequestDone(CurrentPoolLookupController::class.java)
            }

            override fun onFailure(e: NetworkException?): Boolean {
                return markFailed(CurrentPoolLookupController::class.java, e)
            }
        }

    private val driverListener: GetCurrentDriverLookupRequest.Listener =
        object : GetCurrentDriverLookupRequest.Listener() {
            override fun onSuccess(responseData: GetCurrentDriverLookupRequest.ResponseData) {
                fetchPickupForTrip(responseData.driverLookup)
                markRequestDone(CurrentDriverLookupController::class.java)
            }

            override fun onFailure(e: NetworkException?): Boolean {
                return markFailed(CurrentDriverLookupController::class.java, e)
            }
        }

    private val locationListener: GetLocationInfoRequest.Listener =
        object : GetLocationInfoRequest.Listener() {
            override fun onSuccess(requestLocation: LatLng, responseData: GetLocationInfoRequest.ResponseData) {
                // The location result itself is not used. Only completion is recorded.
                markRequestDone(PickupLocationController::class.java)
            }

            override fun onFailure(e: NetworkException?): Boolean {
                // markFailed always returns true, so every failure listener here returns true.
                return markFailed(PickupLocationController::class.java, e)
            }
        }

    /**
     * Checks all cached data and loads dynamic information if necessary
     */
    fun load() {
        registerActivity()
        passenger = ApplicationStateCache.getPassenger()
        // Each id on the passenger's current state decides whether its request is made. A null
        // passenger or current leaves all three false.
        val shouldRetrieveJourney = passenger?.current?.journeyId != null
        val shouldRetrievePool = passenger?.current?.poolId != null
        val shouldRetrieveDriver = passenger?.current?.driverLookupId != null
        if (shouldRetrieveJourney) {
            loadJourney()
        }
        if (shouldRetrievePool) {
            loadPool()
        } else {
            // With no matching id, any lookup left in UserSession is cleared. The journey branch
            // has no such reset.
            UserSession.poolLookup = null
        }
        if (shouldRetrieveDriver) {
            loadDriver()
        } else {
            UserSession.driverLookup = null
        }
        // If nothing was started, no listener will ever call checkAllDone, so the session
        // completes here directly.
        if (pendingRequests.isEmpty()) {
            finish()
        }
    }

    private fun checkAllDone() {
        // allLoaded stays true only if every tracked entry has been marked by markRequestDone or
        // markFailed. The exception kept is the error of the last entry, in HashMap iteration
        // order, whose failed flag is false.
        var allLoaded = true
        var allFailed = true
        var exception: NetworkException? = null
        for (request in pendingRequests.values) {
            allLoaded = allLoaded and request.loaded
            allFailed = allFailed and request.failed
            exception = if (!request.failed) request.error else exception
        }
        // finished stops a second report if another entry is marked after the callback has run.
        if (allLoaded && !finished) {
            unregisterActivity()
            if (allFailed) {
                if (callback != null) {
                    callback.onComplete()
                }
            } else {
                // The Boolean returned by onError is ignored.
                callback?.onError(exception)
            }
            finished = true
        }
        return
    }

    private fun loadJourney() {
        // Registered before the request starts, so its listener always finds an entry to mark. The
        // same holds in loadPool and loadDriver.
        registerRequest(CurrentJourneyController::class.java)
        CurrentJourneyController(context, journeyListener).execute()
    }

    private fun loadPool() {
        registerRequest(CurrentPoolLookupController::class.java)
        CurrentPoolLookupController(context, poolListener).fetch()
    }

    private fun loadDriver() {
        registerRequest(CurrentDriverLookupController::class.java)
        CurrentDriverLookupController(context, driverListener).fetch()
    }

    /**
     * This will attempt to retrieve the pickup location
     * @param trip The ride object to query
     */
    @Synchronized
    private fun fetchPickupForTrip(trip: Trip?) {
        // The pickup point is resolved for the cached passenger. If no LatLng results, or no
        // controller is available, nothing is registered, and this lookup's own completion can
        // finish the session.
        val destination = ViewUtils.toLatLng(trip?.getPickup(passenger))
        val controller = createLocationController()
        if (controller != null && destination != null) {
            registerRequest(PickupLocationController::class.java)
            controller.fetchByLatLng(destination)
        }
    }

    /**
     * This will attempt to retrieve the pickup location
     * @param ride The ride object to query
     */
    @Synchronized
    private fun fetchPickupForRide(ride: Ride) {
        // Unlike the trip path, no coordinate is checked: the controller receives the whole
        // journey.
        val controller = createLocationController()
        if (controller != null) {
            registerRequest(PickupLocationController::class.java)
            controller.fetch(ride)
        }
    }

    private fun createLocationController(): PickupLocationController? {
        // No pickup request is made when RideSelection already has partner info or a pickup is
        // already tracked. So at most one pickup is fetched per load, even if journey, pool and
        // driver all succeed.
        return if (!RideSelection.hasPartnerInfo() && !pendingRequests.containsKey(PickupLocationController::class.java)) {
            PickupLocationController(context, locationListener, false)
        } else {
            null
        }
    }

    private fun finish() {
        // Reached only from load when nothing was requested. It does not set finished.
        unregisterActivity()
        callback?.onComplete()
    }

    private fun registerRequest(clazz: Class<out BaseRequestController<*, *>>) {
        pendingRequests[clazz] = RequestState()
    }

    private fun getRequestState(clazz: Class<out BaseRequestController<*, *>>): RequestState? {
        return pendingRequests[clazz]
    }

    /**
     * Marking and the completion check run under this loader's lock, as do the pickup fetches that
     * register new entries.
     */
    @Synchronized
    private fun markRequestDone(clazz: Class<out BaseRequestController<*, *>>) {
        val state = getRequestState(clazz)
        state?.failed = true
        state?.loaded = true
        checkAllDone()
    }

    private fun markFailed(clazz: Class<out BaseRequestController<*, *>>, e: NetworkException?): Boolean {
        val state = getRequestState(clazz)
        state?.failed = false
        state?.loaded = true
        // This stored error is what checkAllDone may pass to onError.
        state?.error = e
        checkAllDone()
        return true
    }
}
