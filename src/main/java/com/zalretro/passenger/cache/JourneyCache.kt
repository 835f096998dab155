/*
 * Reads and writes the passenger's current ride through JourneyStateDao and derives ride-type and
 * prebooking flags from it. get and journeyRequest read the DAO's journey state object on each
 * call. journeyProgress comes from the session object instead and falls back to a new
 * JourneyProgress when that is null.
 */
package com.zalretro.passenger.cache

import com.zalretro.passenger.dao.JourneyStateDao
import com.zalretro.passenger.ride.events.RideEvents.Cancelled
import com.zalretro.passenger.model.JourneyProgress
import com.zalretro.passenger.model.RideType
import com.zalretro.passenger.booking.estimate.JourneyQuote
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.booking.estimate.RideQuote
import com.zalretro.passenger.session.UserSession as JourneySession
import com.zalretro.passenger.util.PaymentTypeUtil
import de.greenrobot.event.EventBus

/**
 * Cache for the passenger journey state.
 */
object JourneyCache : Cache<Ride?> {

    /**
     * Journey state information.
     */
    override fun get(): Ride? = getJourneyState().getJourney()

    override fun getAsync(callback: ((Ride?) -> Unit)?) {
        // not implemented
    }

    override fun update(value: Ride?) {
        if (value != null) {
            // Only a non-null ride is stored, and only then is a Cancelled event posted.
            JourneyStateDao.setJourney(value)
            EventBus.getDefault().post(Cancelled())
        }
    }

    override fun clear() {
        JourneyStateDao.clearJourneyState()
    }

    fun setJourneyRequest(request: RideQuote?) {
        JourneyStateDao.setJourneyRequest(request)
    }

    /**
     * Journey state values.
     */

    private fun getJourneyState(): JourneyQuote = JourneyStateDao.getJourneyStateObject()

    val journeyProgress: JourneyProgress
        get() = JourneySession.journeyProgress ?: JourneyProgress()

    val journeyRequest: RideQuote?
        get() = getJourneyState().getJourneyRequest()

    val journeyType: RideType
        get() = get()?.getType() ?: RideType.CLASSIC

    val isClassicJourney: Boolean
        get() = journeyType == RideType.CLASSIC

    fun clearCurrentJourneyState() {
        JourneyStateDao.clearCurrentJourneyState()
    }

    /**
     * Are we preordering this journey.
     */
    val isFutureJourney: Boolean
        get() {
            val paymentTypeUtil = PaymentTypeUtil
            val journeyRequest = journeyRequest
            // With no request, the future time passed is null; the prebooking decision is left to
            // PaymentTypeUtil.
            return paymentTypeUtil.isPrebooking(journeyRequest?.futureRideTime)
        }
}
