/*
 * Shows a pool offer the user has sent and waits for the partner's answer, cancelling the offer
 * when the countdown ends or the user backs out. Results from the base class and replies to the
 * cancel request both end in showOutcome. The responded flag lets showOutcome run once: it updates
 * the countdown view and texts, then finishes after a delay taken from AppConfig. sendCancel stops
 * the countdown and sends the cancel through PoolOfferCancelController. A successful cancel shows
 * as TIMEOUT, and a failed one as CANCELLED.
 */
package com.zalretro.passenger.ui.activity.matching.pooling

import android.view.View
import android.widget.TextView
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.view.base.BaseActivity
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.ResponseErrorException
import com.zalretro.passenger.controller.network.booking.pool.PoolOfferSendCancelRequest
import com.zalretro.passenger.controller.pool.PoolOfferCancelController
import com.zalretro.passenger.config.DebugConfig
import com.zalretro.passenger.ride.RideMatch
import com.zalretro.passenger.ride.RideOffer
import com.zalretro.passenger.ui.view.PoolCountdownView
import com.zalretro.passenger.util.animation.AppConfig
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

/**
 * [PoolOfferActivity] shown after a pool offer has been sent.
 */
class PoolOfferSentActivity : PoolOfferActivity() {

    /**
     * Flag whether we have already handled an accept or reject operation on this offer
     */
    private var responded = false

    companion object {

        /**
         * Start [PoolOfferSentActivity]
         */
        fun startWith(activity: BaseActivity, offer: RideOffer?, partnerRide: RideMatch?) {
            val extras = PoolOfferExtras(offer, partnerRide)
            // The caller gets 5592 back as the request code. Unlike the received screen, the
            // activity here must not be null.
            activity.startActivityForResult(activity.createIntent(activity, PoolOfferSentActivity::class.java, extras),
                    5592)
        }
    }


    override fun onOfferDisplayed() {
        viewCountdown.delegate = object : PoolCountdownView.Delegate {
            override fun onStateChanged(countdownEnded: Boolean, view: PoolCountdownView?) {
                // An ended countdown does not finish the screen directly. It sends a cancel, and
                // the screen closes only once the cancel reply reaches showOutcome.
                if (countdownEnded) {
                    sendCancel()
                }
            }
        }
    }

    /**
     * Results go through showOutcome so the user sees the outcome before the screen closes.
     */
    override fun onResult(status: RideOffer.OfferStatus?) = showOutcome(status)

    override fun getLayoutResId() = R.layout.activity_offer_sent

    override fun getDefaultTitle() = getString(R.string.title_activity_pool_offer_send) ?: ""

    override fun getResultCode() = 377

    override fun initViews() {
        super.initViews()
        // Populate initial data
        extras?.partner?.let { ride ->
            // Driver name
            textName.text = ride.firstName
            // Profile picture
            val avatar = userPhotoImageView
            avatar.setUser(ride)
        }
    }

    override fun onResume() {
        super.onResume()

        // Analytic tracking
        AnalyticsTracker.trackScreen(R.string.anl_screen_pool_offer_sent)
    }

    override fun exitOrPopBack(isPinning: Boolean) {
        super.exitOrPopBack(isPinning)

        //Cancel offer if the user performs a back action while waiting and no operations have been performed already
        if (!responded) {
            sendCancel()

            AnalyticsTracker.trackEvent(R.string.anl_event_pool_offer_cancel)
        }
    }

    /**
     * Cancel the open offer
     */
    private fun sendCancel() {
        // The countdown stops before the request goes out, so the view no longer counts down while
        // the reply is pending.
        viewCountdown.cancel()

        val request = PoolOfferCancelController(this, cancelListener)
        val offer = extras?.offer
        // The offer comes from extras and is null when there are no extras.
        request.getPendingRequest(offer)
    }

    /**
     * Cancel listener
     */
    private val cancelListener = object : PoolOfferSendCancelRequest.Listener() {
        override fun onSuccess(responseData: PoolOfferSendCancelRequest.ResponseData) {
            // A successful cancel is shown as TIMEOUT, not CANCELLED.
            showOutcome(RideOffer.OfferStatus.TIMEOUT)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            // Error group 400 with error code 1008 is reported as handled
            if (e is ResponseErrorException && (e.errorResponse?.errorGroup == 400 && e.errorResponse?.errorNumber == 1008)) {
                showOutcome(RideOffer.OfferStatus.CANCELLED)
                return true
            } else {
                //Proceed with cancel on other errors
                showOutcome(RideOffer.OfferStatus.CANCELLED)
            }

            // Not reported as handled while debug is enabled
            return !DebugConfig.isDebugEnabled()
        }
    }

    /**
     * Same caching as the other lazy views: the first access must come after the layout is set.
     */
    private val viewDescription: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.activity_offer_sent_cancel_warning) as TextView
    }

    /**
     * Handle responses or cancel of offers sent to other drivers
     */
    private fun showOutcome(outcome: RideOffer.OfferStatus?) {
        // The first outcome wins. Later results or cancel replies, including those arriving during
        // the finish delay, are ignored.
        if (!responded) {
            // Responding now, so update the waiting view
            ViewUtils.setVisibleOrHidden(progressView, false)

            when (outcome) {
                // Only ACCEPTED shows the accepted state. Every other status, null included, is
                // shown as declined and logs the reject event.
                RideOffer.OfferStatus.ACCEPTED -> {
                    viewCountdown.onAccepted()
                    textName.text = getString(R.string.matching_offer_accepted)
                }
                else -> {
                    AnalyticsTracker.trackEvent(R.string.anl_event_received_a_reject_for_pool_offer)

                    viewCountdown.onExpired()

                    textName.text = getString(R.string.matching_offer_declined)

                    // Only CANCELLED also clears the cancel warning text. TIMEOUT leaves it in
                    // place.
                    if (outcome == RideOffer.OfferStatus.CANCELLED) {
                        viewDescription.text = ""
                    }
                }
            }
            // The flag is set before the delayed finish, so callbacks during the delay cannot show
            // a second outcome.
            responded = true
            // The screen finishes only after the outcome delay, passing the same status that was
            // shown.
            MainThreadHelper.postDelayed(AppConfig.getOfferOutcomeDelay()) {
                finishWithOffer(outcome)
            }
        }
    }
}
