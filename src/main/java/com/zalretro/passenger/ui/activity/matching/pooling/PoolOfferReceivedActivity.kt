/*
 * Shows a pool offer received from another rider and closes with the status the user or the server
 * settles on. startWith packs the offer and partner into extras. initViews reads them to fill the
 * name, avatar, mutual friends, discount and pickup ETA. sendOfferResponse posts the answer
 * through PoolOfferRespondController to respondListener, which maps the result through
 * handleOfferResponse to finishWithOffer. If the countdown ends first, the screen finishes with
 * TIMEOUT and sends nothing. Analytics events mark the view, each resume and each response.
 */
package com.zalretro.passenger.ui.activity.matching.pooling

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalretro.common.view.base.BaseActivity
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.RequestTimeoutException
import com.zalretro.passenger.controller.network.booking.pool.PoolOfferRespondRequest
import com.zalretro.passenger.controller.pool.PoolOfferRespondController
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.ride.RideMatch
import com.zalretro.passenger.ride.RideOffer
import com.zalretro.passenger.ui.view.PoolCountdownView
import com.zalretro.passenger.ui.view.matching.MutualFriendsView
import com.zalretro.passenger.util.StringResolver
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

/**
 * [PoolOfferActivity] shown when a pool offer has been received.
 */
class PoolOfferReceivedActivity : PoolOfferActivity() {

    companion object {

        /**
         * Start [PoolOfferReceivedActivity]
         */
        fun startWith(activity: BaseActivity?, offer: RideOffer?, partnerRide: RideMatch?) {
            // A null activity starts nothing.
            activity?.let {
                val extras = PoolOfferExtras(offer, partnerRide)
                val intent = it.createIntent(it, PoolOfferReceivedActivity::class.java, extras)
                // The caller gets 551 back as the request code in its activity result.
                it.startActivityForResult(intent, 551)
            }
        }
    }

    /**
     * The lazy block is unsynchronized and caches the first findViewById, so the first access must
     * come after the layout is set.
     */
    private val textArrival: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.activity_offer_from_arrival) as TextView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Analytic tracking
        AnalyticsTracker.trackEvent(R.string.anl_event_pool_offer_recv_view)

        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        // Analytic tracking
        AnalyticsTracker.trackScreen(R.string.anl_screen_pool_offer_recv)
    }

    /**
     * Statuses the base class reports for this offer close the screen at once, with no outcome
     * shown.
     */
    override fun onResult(status: RideOffer.OfferStatus?) = finishWithOffer(status)

    override fun exitOrPopBack(isPinning: Boolean) {
        super.exitOrPopBack(isPinning)
        // Backing out both runs the base exit and sends a reject for the offer.
        sendOfferResponse(false)
    }

    override fun getLayoutResId() = R.layout.activity_offer_received

    override fun initViews() {
        super.initViews()
        val acceptButton = findViewById<View>(R.id.activity_offer_from_button_accept)
        acceptButton.setOnClickListener { view ->
            val isAccepting = view == acceptButton
            sendOfferResponse(isAccepting)
        }

        //Populate initial data
        extras?.let { viewData ->
            viewData.partner?.let { ride ->
                // Driver name
                textName.text = ride.firstName
                // Profile picture
                val avatar = userPhotoImageView
                avatar.setUser(ride)

                // Mutual friends
                val mutualFriendsFrame = findViewById<View>(R.id.mutual_friends_frame)
                // MutualFriendsView fills the frame from the partner ride.
                MutualFriendsView(mutualFriendsFrame).bind(ride)

                // Discount
                ride.estimates?.poolEstimate?.let { estimate ->
                    val originalCostPercentage = estimate.getSavingsPercentString(true)
                    (findViewById<View>(R.id.activity_offer_from_discount) as TextView).text = "-$originalCostPercentage"
                    // Pickup ETA
                    val pickUpEta = estimate.getPickupEta() ?: 0
                    // A missing ETA becomes 0, which showArrivalEta ignores, so the arrival text
                    // keeps its layout value.
                    showArrivalEta(pickUpEta)
                }
            }
        }
    }

    override fun getResultCode() = 29219

    override fun getDefaultTitle() = getString(R.string.title_activity_pool_offer_receive) ?: ""

    /**
     * The delegate is set each time the offer is displayed, and only the ended state acts on it.
     */
    override fun onOfferDisplayed() {
        viewCountdown.delegate = object : PoolCountdownView.Delegate {
            override fun onStateChanged(countdownEnded: Boolean, view: PoolCountdownView?) {
                if (countdownEnded) {
                    finishWithOffer(RideOffer.OfferStatus.TIMEOUT)
                }
            }
        }
    }

    fun showArrivalEta(pickupTime: Int) {
        // Zero counts as no ETA. For example, 4 is formatted as minutes into
        // matching_arrival_inline, while 0 leaves the text untouched.
        if (pickupTime != 0) {
            textArrival.text = getString(R.string.matching_arrival_inline,
                    StringResolver.IntParser.format(pickupTime, StringResolver.TimeUnit.MINS))
        }
    }

    /**
     * Every outcome other than ACCEPTED finishes as REJECTED.
     */
    fun handleOfferResponse(offerResponse: RideOffer.OfferOutcome) {
        when (offerResponse) {
            RideOffer.OfferOutcome.ACCEPTED -> finishWithOffer(RideOffer.OfferStatus.ACCEPTED)
            else -> finishWithOffer(RideOffer.OfferStatus.REJECTED)
        }
    }


    /**
     * Respond to the received offer by either accepting or rejecting it
     */
    private fun sendOfferResponse(accept: Boolean) {
        // Each call builds a new controller, so each call sends its own request.
        val request = PoolOfferRespondController(this, respondListener)
        val offer = extras?.offer
        request.respond(offer, accept)

        // The event depends only on the accept flag and is logged as soon as the request is
        // issued, before any reply.
        val analyticEvent = if (accept) R.string.anl_event_pool_offer_accept else R.string.anl_event_pool_offer_reject
        AnalyticsTracker.trackEvent(analyticEvent)

        // Track an analytics event if user rejects the pool offer, while it is in a journey
        if (!accept && JourneyCache.isClassicJourney) {
            // This extra event fires only for a decline while JourneyCache reports a classic
            // journey.
            AnalyticsTracker.trackEvent(R.string.anl_event_declined_pool_offer_in_a_journey)
        }
    }

    /**
     * Response callback
     */
    private val respondListener = object : PoolOfferRespondRequest.Listener() {
        override fun onSuccess(request: PoolOfferRespondRequest, data: PoolOfferRespondRequest.ResponseData?) {
            // The outcome comes from the action this request sent, not from the response data. A
            // successful ACCEPT request finishes as ACCEPTED, and any other action finishes as
            // REJECTED.
            val action = request.requestParameters.action
            handleOfferResponse(if (action == RideOffer.OfferResponse.ACCEPT)
                RideOffer.OfferOutcome.ACCEPTED
            else
                RideOffer.OfferOutcome.REJECTED)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            // Any failure other than a timeout counts as a rejection
            if (e !is RequestTimeoutException) {
                handleOfferResponse(RideOffer.OfferOutcome.REJECTED)
            }
            return super.onFailure(e)
        }
    }
}
