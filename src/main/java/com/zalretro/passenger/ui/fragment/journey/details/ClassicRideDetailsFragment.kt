/*
 * Classic-ride version of the details screen. It supplies the classic estimate and the
 * cancellation warning text, and wires the cancel button to a cancel-details request. When that
 * request succeeds, the fee and currency go to NotifierUserActivity, started under REQ_CODE; the
 * base class handles the returned result. An ErrorReceived event carrying the no-error code
 * repaints the views.
 */
package com.zalretro.passenger.ui.fragment.journey.details

import android.os.Bundle
import com.zalretro.passenger.controller.journey.CancelJourneyDetailsController
import com.zalretro.passenger.controller.network.booking.GetCancelJourneyDetailsRequest
import com.zalretro.passenger.config.ApiError
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.booking.estimate.Estimate as ClassicEstimate
import com.zalretro.passenger.booking.estimate.Estimate
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.ride.RideMatch
import com.zalretro.passenger.ride.RideOffer
import com.zalretro.passenger.ui.activity.notifier.NotifierUserActivity
import com.zalretro.passenger.ui.view.booking.BookingPickupInfoView
import com.zalretro.passenger.util.RideHelper
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

class ClassicRideDetailsFragment : BaseRideDetailsFragment(), BookingPickupInfoView.Delegate {
	/**
	 * currentJourney and activity are read when the response arrives, not when the click happens;
	 * if either is null by then, the response is dropped.
	 */
	private val cancelDetailsListener: GetCancelJourneyDetailsRequest.Listener = object : GetCancelJourneyDetailsRequest.Listener() {
		override fun onSuccess(responseData: GetCancelJourneyDetailsRequest.ResponseData) {
			val ride = currentJourney
			val activity = activity
			if(ride != null && activity != null) {
				startActivityForResult(NotifierUserActivity.createJourneyCancelIntent(activity, ride, responseData.fee,
					responseData.currencyCode), REQ_CODE)
			}
		}
	}
//Overrides
	override val title: String
		get() = getString(R.string.booking_ride_details_title).orEmpty()

	override val layoutId: Int
		get() = R.layout.fragment_ride_details_classic

	public override fun buildEstimate(estimates: Ride.RideEstimates): Estimate = buildClassicEstimate(estimates)

	/**
	 * Falls back to an empty ClassicEstimate, so buildEstimate never returns null even when the
	 * ride has no classic estimate.
	 */
	protected fun buildClassicEstimate(estimates: Ride.RideEstimates): ClassicEstimate =
		estimates.classicEstimate ?: ClassicEstimate()

	override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
		// super must run first, because it assigns textCancelWarning and viewCancelButton.
		super.notifyDelegatesInit(savedInstanceState)

		// The group comes from RideHelper, not from currentJourney; a null configuration is still
		// passed on to getCancellationFeeText.
		val activeJourneyPassengerGroup = RideHelper.getActiveJourneyPassengerGroup()
		val passengerGroupConfiguration = activeJourneyPassengerGroup?.configuration
		textCancelWarning.text = getString(R.string.booking_cancel_text_classic,
			RideHelper.getCancellationFeeText(passengerGroupConfiguration))

		viewCancelButton.setOnClickListener {
			// Each click starts a new cancel-details request.
			CancelJourneyDetailsController(activity, cancelDetailsListener).execute()
		}
	}

	override fun onResume() {
		super.onResume()
		AnalyticsTracker.trackScreen(R.string.anl_screen_ride_details)
	}

	override fun onClicked(view: BookingPickupInfoView) = RideHelper.callDriver(this)

	override fun openPoolOfferScreen(rideMatch: RideMatch?, rideOffer: RideOffer?) {
		super.openPoolOfferScreen(rideMatch, rideOffer)
		// The host action runs after the base implementation has handled the offer.
		requestHostAction(-1)
	}

	fun onEvent(event: RideEvents.ErrorReceived) {
		// Only the no-error code triggers a repaint; every other error code is ignored here.
		if(event.errorCode == ApiError.NO_ERROR.code)
			notifyDelegatesReady()
	}
}
