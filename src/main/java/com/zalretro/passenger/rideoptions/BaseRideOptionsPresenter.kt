/*
 * Base presenter for one ride-options panel: it binds views found in stateView, renders the
 * nearest-driver ETA and a fare estimate from the cached journey or the view's journey request,
 * and refreshes on EventBus events. Subclasses turn the ETA and fare parts on through two boolean
 * properties and extend initUI and updateUI, calling super first. Callers call start to register
 * for events and tearDown to unregister; after tearDown no new estimate request is sent. Estimate
 * replies come back through journeyEstimateListener, which re-renders from the caches.
 */
package com.zalretro.passenger.rideoptions

import android.view.View
import android.view.ViewGroup
import android.widget.TextSwitcher
import android.widget.TextView
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.network.booking.calculations.JourneyEstimateRequest
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.cache.NearestDriversCache
import com.zalretro.passenger.ride.model.RideSelection
import com.zalretro.passenger.ride.events.HistoryEvents
import com.zalretro.passenger.ride.events.PassengerEvents
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.booking.estimate.Estimate2
import com.zalretro.passenger.booking.types.PricingType
import com.zalretro.passenger.ui.view.booking.RideOptionsView
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.EstimateFormatter
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.ViewUtils
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R

abstract class BaseRideOptionsPresenter(
    val rideOptionsView: RideOptionsView,
    val stateView: View?
) {
    protected var textFareEstimate: TextView? = null
        private set
    protected var textNearestDriverEta: TextView? = null
        private set
    protected var textSwitcherFareEstimate: TextSwitcher? = null
        private set
    /**
     * Set by tearDown and never cleared; once true, updateJourneyEstimates stops sending requests.
     */
    private var hasFinished: Boolean = false

    private val journeyEstimateListener = object : JourneyEstimateRequest.Listener() {
        override fun onSuccess(responseData: JourneyEstimateRequest.ResponseData) {
            updateUI()
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            // Clears the fare text on failure so an outdated estimate is not left on screen.
            textFareEstimate?.text = ""

            return true
        }
    }

    protected val context
        get() = rideOptionsView.context

    init {
        // Without a state view nothing is bound or rendered, so initUI's non-null assertion is not
        // reached from here.
        if (stateView != null) {
            initUI()
            updateUI()
        }
    }

    protected open fun initUI() {
        // Throws if stateView is null; the init block calls this only after its null check.
        stateView!!

        val viewRideDetails = stateView.findViewById<View>(R.id.view_ride_options_generic_button)
        // Each lookup uses a safe cast, so a missing view or one of another type leaves the field
        // null and later writes to it are skipped.
        textNearestDriverEta = stateView.findViewById<View>(R.id.text_pickup_eta) as? TextView
        textSwitcherFareEstimate = stateView.findViewById<View>(R.id.text_fare_estimate_switcher) as? TextSwitcher
        textFareEstimate = stateView.findViewById<View>(R.id.text_fare_estimate) as? TextView


        textSwitcherFareEstimate?.apply {
            ViewUtils.setAnimationType(this, ViewUtils.AnimationType.FADE)
        }

        viewRideDetails?.setOnClickListener(RideDetailsClickListener)
    }

    protected open val shouldSetNearestDriverEtaText: Boolean
        get() = false

    protected open val shouldHandleBookingFareEstimate: Boolean
        get() = false

    fun setRideOptions() {
        updateUI()
    }

    protected val currentUser
        get() = ApplicationStateCache.getPassenger()

    protected val journeyRequest
        get() = rideOptionsView.journeyRequest

    private val nearestDrivers
        get() = NearestDriversCache.get()

    protected val journey
        get() = JourneyCache.get()

    open fun updateUI() {
        if (shouldSetNearestDriverEtaText) {
            textNearestDriverEta?.text = nearestDrivers?.pickupEtaString
        }

        if (shouldHandleBookingFareEstimate) {
            val journey = journey
            var estimate: Estimate2? = null
            var pricingType: PricingType? = null
            var hasBothLocations = false

            // An active group in the journey takes priority: its classic estimate and configured
            // pricing are used and both locations are taken as set. Otherwise the pending journey
            // request supplies the estimate and the globally selected pricing.
            if (journey?.isActiveGroupInJourneyState == true) {
                val activePassengerGroup = journey?.activeJourneyPassengerGroup

                estimate = activePassengerGroup?.estimates?.classicEstimate
                pricingType = activePassengerGroup?.configuration?.pricingType
                hasBothLocations = true
            } else {
                val journeyRequest = journeyRequest

                estimate = journeyRequest?.estimate
                hasBothLocations = journeyRequest?.hasBothLocations() ?: false
                pricingType = AppConfig.getSelectedPricing()
            }

            var fareText = ""

            // The fare stays empty unless there is an estimate and both locations are set; an
            // estimate without a destination, for example, clears the text.
            estimate?.let {
                if (hasBothLocations) {
                    fareText = EstimateFormatter.formatFare(it, pricingType)
                }
            }

            // Grab the current text and compare with current view
            val currentText = (textSwitcherFareEstimate?.currentView as? TextView ?: textFareEstimate)?.text.toString()

            // Skipping equal text keeps the fade or text transition from replaying on every
            // refresh.
            if(fareText != currentText) {
                Logger.log("Changing fare estimate text to [%s]", fareText)

                // A switcher animates itself with the fade set in initUI; otherwise a ChangeText
                // transition on the state view animates the plain TextView over 300 ms.
                if (textSwitcherFareEstimate != null) {
                    textSwitcherFareEstimate?.setText(fareText)
                } else {
                    if(stateView != null) {
                        com.transitionseverywhere.TransitionManager.beginDelayedTransition(
                            stateView as ViewGroup,
                            com.transitionseverywhere.ChangeText().apply {
                                // Mode 3 when a fare is shown, 0 when the text is cleared
                                val mode = if (fareText == "") {
                                    0
                                } else {
                                    3
                                }

                                setChangeBehavior(mode)
                                setDuration(300L)
                            }
                        )

                        textFareEstimate?.setText(fareText)
                    }
                }
            }
        }
    }

    private fun updateJourneyEstimates() {
        // Requests run only for fare-showing presenters, before tearDown and inside the operating
        // area; the reply arrives through journeyEstimateListener.
        if (shouldHandleBookingFareEstimate && !hasFinished && RideSelection.isInOperatingArea()) {
            journeyRequest?.apply {
                calculateJourneyEstimate(context, journeyEstimateListener, false)
            }
        }
    }

    open fun start() {
        // Guarded so repeated start calls register once; EventBus delivers events to the onEvent
        // overloads by parameter type.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    open fun tearDown() {
        hasFinished = true

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    open fun onEvent(event: PassengerEvents.PassengerHolder) { }

    /**
     * Option, partner or dismissal changes re-render at once from cached data, then ask for a
     * fresh estimate.
     */
    open fun onEvent(event: RideEvents.RideOptionsLoaded) {
        updateUI()
        updateJourneyEstimates()
    }

    /**
     * Driver updates only re-render from the caches, refreshing the ETA without an estimate
     * request.
     */
    open fun onEvent(event: RideEvents.DriversLoaded) {
        updateUI()
    }

    open fun onEvent(event: RideEvents.Cancelled) { }

    fun onEvent(event: RideEvents.PartnerLoaded) {
        updateUI()
        updateJourneyEstimates()
    }

    fun onEvent(event: RideEvents.Dismissed) {
        updateUI()
        updateJourneyEstimates()
    }

    /**
     * One stateless listener shared by all presenters; it posts a history reset event and logs an
     * analytics event.
     */
    private object RideDetailsClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventBus.getDefault().post(HistoryEvents.Reset())

            AnalyticsTracker.trackEvent(R.string.anl_event_view_ride_details)
        }
    }
}
