/*
 * Shows the current pooled journey: its itinerary, up to two other passengers, and a cancel
 * warning that states the fee. On init, it binds the views, wires the cancel button, and starts a
 * refresh fetch of the cancel details. notifyDelegatesReady fills the views from
 * BasePassengerFragment.currentJourney. It runs again after each successful refresh fetch and on
 * each Cancelled event. The cancel details are cached in cancelJourneyDetails. startCancelFlow
 * opens the cancel screen when the details are known; otherwise it fetches them with
 * CancelListener, which stores the result and calls startCancelFlow again.
 */
package com.zalretro.passenger.ui.fragment.journey.details

import android.os.Bundle
import android.view.View
import com.zalretro.common.util.ViewUtils
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.journey.CancelJourneyDetailsController
import com.zalretro.passenger.controller.network.booking.GetCancelJourneyDetailsRequest
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.booking.estimate.Estimate2 as Estimate
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.booking.estimate.SavingsQuote
import com.zalretro.passenger.ui.activity.notifier.NotifierUserActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.booking.PassengerStatsView
import com.zalretro.passenger.ui.view.booking.PoolItineraryView
import com.zalretro.passenger.ui.view.booking.UserNamePhotoView
import com.zalretro.passenger.util.PriceFormatter
import com.zalretro.passenger.util.RideHelper
import fr.airweb.lestaxisbleus.R

public class RideDetailsFragment : BaseRideDetailsFragment() {
    private lateinit var viewJourneyItinerary: PoolItineraryView
    private lateinit var userNamePhotoViewOtherParty_A: UserNamePhotoView
    private lateinit var viewUserStatsOtherParty_A: PassengerStatsView
    private lateinit var viewOtherPartyBSeparator: View
    private lateinit var userNamePhotoViewOtherParty_B: UserNamePhotoView
    private lateinit var viewUserStatsOtherParty_B: PassengerStatsView
    private val refreshListener = RefreshListener()
    private val cancelListener = CancelListener()
    /**
     * Null until a fetch succeeds. While null, the warning shows the no-fee text, and a cancel tap
     * fetches the details first.
     */
    private var cancelJourneyDetails: GetCancelJourneyDetailsRequest.ResponseData? = null

    public override val title: String get() {
        return getString(R.string.booking_ride_details_title)
    }

    public override val layoutId: Int
        get() = R.layout.fragment_ride_details_splyt

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)
        // All views are looked up under onPositiveClicked. The !! after each cast throws if a view
        // is missing or is of another type.
        val view = onPositiveClicked
        viewJourneyItinerary = (view.findViewById(R.id.view_journey_itinerary) as? PoolItineraryView)!!
        userNamePhotoViewOtherParty_A = (view.findViewById(R.id.view_namephoto_group_other_A) as? UserNamePhotoView)!!
        userNamePhotoViewOtherParty_B = (view.findViewById(R.id.view_namephoto_group_other_B) as? UserNamePhotoView)!!
        viewUserStatsOtherParty_A = (view.findViewById(R.id.view_user_stats_other_A) as? PassengerStatsView)!!
        viewUserStatsOtherParty_B = (view.findViewById(R.id.view_user_stats_other_B) as? PassengerStatsView)!!
        viewOtherPartyBSeparator = (view.findViewById(R.id.pooling_with_sep) as? View)!!
        viewCancelButton.setOnClickListener { startCancelFlow() }
        // Passing true uses RefreshListener, which only stores the details and rebinds the views.
        fetchDetails(true)
    }

    override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()
        updateCancelText()
        val ride = BasePassengerFragment.currentJourney
        // Without a current journey, only the cancel text is updated.
        if (ride != null) {
            viewJourneyItinerary.setJourney(ride)
            val otherPartyGroup = ride.otherJourneyPassengerGroup
            val otherPartyA = otherPartyGroup?.getFirstJourneyPassenger()
            if (otherPartyA != null) {
                val passengerA = otherPartyA.passenger
                // The mutual friends are copied onto the passenger object before binding, so both
                // views see them.
                passengerA?.mutualFriends = otherPartyA.mutualFriends
                userNamePhotoViewOtherParty_A.user = passengerA
                viewUserStatsOtherParty_A.user = passengerA
                val me = BasePassengerFragment.passenger
                // forceShowMutual is true only when the current user exists and is linked with
                // Facebook.
                viewUserStatsOtherParty_A.forceShowMutual = if (me != null) me.isLinkedWithFacebook else false
            }
            // The B views are shown only when the group has more than one passenger. The !! throws
            // if the group exists but its passenger list is null.
            val hasOtherPartyB = otherPartyGroup != null && otherPartyGroup.passengers!!.size > 1
            ViewUtils.setVisibleOrGone(userNamePhotoViewOtherParty_B, hasOtherPartyB)
            ViewUtils.setVisibleOrGone(viewUserStatsOtherParty_B, hasOtherPartyB)
            ViewUtils.setVisibleOrGone(viewOtherPartyBSeparator, hasOtherPartyB)
        }
    }

    override fun buildEstimate(estimates: Ride.RideEstimates): Estimate {
        val poolEstimate = estimates.poolEstimate
        // Falls back to a new SavingsQuote when the ride has no pool estimate.
        return if (poolEstimate != null) poolEstimate else SavingsQuote()
    }

    /**
     * Rebinds all views from the current journey each time a ride is cancelled.
     */
    public fun onEvent(event: RideEvents.Cancelled) {
        notifyDelegatesReady()
    }

    /**
     * With no details, the no-fee text is filled with an empty amount. Otherwise the fee is
     * formatted in the current currency and placed into the pooled text.
     */
    private fun updateCancelText() {
        val amount: String
        val resId: Int
        val details = cancelJourneyDetails
        if (details == null) {
            resId = R.string.booking_cancel_text_pooled_nofee
            amount = ""
        } else {
            resId = R.string.booking_cancel_text_pooled
            val currency = RideHelper.getCurrentCurrency()
            amount = PriceFormatter.formatAmount(details.fee, currency)
        }
        //noinspection ConstantConditions
        textCancelWarning.setText(getString(resId, amount))
    }

    private fun startCancelFlow() {
        // Without known cancel details they are fetched first; the cancel listener then comes back here
        val details = cancelJourneyDetails
        if (details == null) {
            fetchDetails(false)
        } else {
            // When there is no current journey, the tap does nothing. Otherwise the cancel screen
            // opens with the fee and currency code under REQ_CODE.
            val ride = BasePassengerFragment.currentJourney
            if (ride == null) {
                return
            }
            startActivityForResult(NotifierUserActivity.Companion.createJourneyCancelIntent(activity, ride, details.fee, details.currencyCode), BaseRideDetailsFragment.REQ_CODE)
        }
    }

    /**
     * The fetch happens only for a current journey whose active group is cancelable; otherwise
     * nothing happens and a cancel tap has no effect. The controller is given the inverse of
     * refresh, so it receives false for refresh fetches and true for cancel fetches.
     */
    private fun fetchDetails(refresh: Boolean) {
        val ride = BasePassengerFragment.currentJourney
        if (ride != null && ride.isActiveGroupInCancelableState()) {
            val listener = if (refresh) refreshListener else cancelListener
            CancelJourneyDetailsController(activity, listener).fetchDetails(!refresh)
        }
    }

    /**
     * The result is dropped once the fragment is no longer added, so views of a detached fragment
     * are not rebound.
     */
    private inner class RefreshListener : GetCancelJourneyDetailsRequest.Listener() {
        override fun onSuccess(responseData: GetCancelJourneyDetailsRequest.ResponseData) {
            if (isAdded) {
                cancelJourneyDetails = responseData
                notifyDelegatesReady()
            }
        }
    }

    /**
     * Stores the result without checking isAdded, then goes straight back into startCancelFlow,
     * which now opens the cancel screen.
     */
    private inner class CancelListener : GetCancelJourneyDetailsRequest.Listener() {
        override fun onSuccess(responseData: GetCancelJourneyDetailsRequest.ResponseData) {
            cancelJourneyDetails = responseData
            startCancelFlow()
        }

        /**
         * A failed fetch leaves cancelJourneyDetails unchanged and does not open the cancel
         * screen.
         */
        override fun onFailure(e: NetworkException?): Boolean {
            // ignore errors
            return true
        }
    }
}
