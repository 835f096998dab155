/*
 * Binds a pool match into a matching card: header, itinerary, savings and timing figures, the
 * mutual-friends row and an "awaiting" countdown overlay. bind runs the inherited binding first
 * and then fills these pool-specific views. refreshAwaiting reads a start time from
 * UserSession.consideringOffers, keyed by match id, and keeps reposting itself on the main thread
 * until 30 seconds have passed, then removes that entry. CardHolder supplies the price/time
 * holder, with isScheduled fixed to true.
 */
package com.zalretro.passenger.ui.view.matching.action

import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.booking.types.JourneyType
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.session.UserSession
import com.zalretro.passenger.ui.view.booking.PoolItineraryView
import com.zalretro.passenger.ui.view.matching.MutualFriendsView
import com.zalretro.passenger.ui.view.matching.callback.PoolMatchHolder as PoolMatchCard
import com.zalretro.passenger.ui.view.matching.model.PoolMatch
import com.zalretro.passenger.util.animation.AppConfig
import fr.airweb.lestaxisbleus.R

class PoolMatchHolder(
    frame: View,
    card: PoolMatchCard,
    showActionButton: Boolean
) : AbstractMatchingCard<PoolMatch, PoolMatchCard>(frame, card, showActionButton) {

    /**
     * Uses a safe cast, so if the view under R.id.details is not a PoolItineraryView, itinerary is
     * null and setMatch is skipped.
     */
    private val itinerary = frame.findViewById<View>(R.id.details) as? PoolItineraryView
    private val mutualFriendsHolder = MutualFriendsView(frame.findViewById(R.id.mutual_friends_frame))

    /**
     * The awaiting views are looked up through a nullable chain, so a layout without
     * awaiting_frame leaves all of them null and the countdown only toggles the header.
     */
    private val awaitingFrame: View? = frame.findViewById(R.id.awaiting_frame)
    private val awaitingComet: View? = awaitingFrame?.findViewById(R.id.awaiting_comet)
    private val awaitingTitle: TextView? = awaitingFrame?.findViewById(R.id.awaiting_title)
    private val awaitingCounter: TextView? = awaitingFrame?.findViewById(R.id.awaiting_counter)
    private val awaitingGone: View? = awaitingFrame?.findViewById(R.id.awaiting_gone)

    override fun createPriceTimeHolder(frame: View): PriceTimeHolder = CardHolder(frame)

    override fun getBookingType() = JourneyType.POOL

    /**
     * When ChoiceConfiguration asks for a payment method to be added for pool bookings, no
     * selection is reported, even if the inherited holder has one.
     */
    override fun getSelectedPayment(): PaymentMethod? =
            if (ChoiceConfiguration.shouldAddPaymentMethod(getBookingType())) null else super.getSelectedPayment()

    override fun bind(data: PoolMatch) {
        super.bind(data)
        refreshPaymentView()

        // The click reports the owning card, not this holder, to the recycler's listener as the
        // selected item.
        confirmButton.setOnClickListener {
            card.matchAdapter.recycler.listener.onItemSelected(card)
        }

        header.bindUser(data.match)

        itinerary?.setMatch(data.match)

        val poolEstimate = data.match.estimates?.poolEstimate
        if (poolEstimate != null) {
            // The price slot shows a minus sign before the savings percentage, and a missing
            // pickup ETA is passed as 0. Without an estimate, an ellipsis and zero times act as
            // placeholders.
            priceTimeHolder.setPrice("-" + poolEstimate.getSavingsPercentString(true))
            priceTimeHolder.setArrivalAndTravel(poolEstimate.getPickupEta() ?: 0, poolEstimate.getDuration())
        } else {
            priceTimeHolder.setPrice("…")
            priceTimeHolder.setArrivalAndTravel(0, 0)
        }

        val showFacebook = !isPricingDisabled()

        if (!hideFacebookCard()) {
            val mutualFriendsTotal = data.match.mutualFriends?.total ?: 0
            mutualFriendsHolder.bind(data.match)
            // Visibility is only changed when there is at least one mutual friend; otherwise this
            // code leaves the frame as it is.
            if (mutualFriendsTotal > 0) {
                ViewUtils.setVisibleOrGone(mutualFriendsHolder.frame, showFacebook)
            }

           if (!showFacebook && mutualFriendsTotal <= 0) {
                updateFacebookButton()
            }

            refreshAwaiting()
        }

    }

    // An offer under consideration is awaited for 30 seconds; the countdown reschedules itself until then.
    private fun refreshAwaiting() {
        if (!showActionButton) return
        val id = card.matchData?.match?.id ?: return
        val offerStart = UserSession.consideringOffers[id]
        val awaiting = offerStart != null

        awaitingFrame?.let { ViewUtils.setVisibleOrGone(it, awaiting) }
        header.setFrameVisible(!awaiting)
        if (offerStart == null) return

        // Elapsed time uses the monotonic elapsedRealtime clock, so the stored start time must
        // come from the same clock. For example, 12,500 ms elapsed gives (30000 − 12500) / 1000 =
        // 17 on the counter, because integer division truncates.
        val ms = SystemClock.elapsedRealtime() - offerStart
        if (ms < 30000L) {
            awaitingTitle?.text = card.matchData?.match?.firstName ?: "…"
            awaitingCounter?.text = ((30000L - ms) / 1000).toString()

            awaitingComet?.visibility = View.VISIBLE
            awaitingGone?.visibility = View.GONE

            // Each repost re-reads the map. Once the entry is gone, the next run hides the overlay
            // and stops rescheduling.
            MainThreadHelper.postDelayed(AppConfig.refreshInterval()) {
                refreshAwaiting()
            }
        } else {
            // After the entry is removed, any later refreshAwaiting call treats this match as not
            // awaiting.
            UserSession.consideringOffers.remove(id)
            awaitingFrame?.visibility = View.GONE
        }
    }

    /**
     * The price/time holder is built with this card's showActionButton flag.
     */
    private inner class CardHolder(frame: View) : PriceTimeHolder(frame, showActionButton) {
        override val isScheduled = true
    }
}
