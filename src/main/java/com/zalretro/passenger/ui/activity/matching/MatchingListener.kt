/*
 * Connects the matching carousel to MatchingActivity. The recycler view reads loading, searching,
 * booking-type and selected-quote state from it, and it sends selections, scroll progress, item
 * counts and payment choices back to the activity. On a card selection, it stores the card as the
 * pending match and then, on the UI thread, handles it at once, starts a pool-lookup update or
 * does nothing. Scroll callbacks move the tabs and the page indicator and log a swipe event each
 * time the visible index changes.
 */
package com.zalretro.passenger.ui.activity.matching

import com.zalretro.passenger.booking.estimate.RideQuote
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.booking.types.BookingType
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.booking.types.isPayOnBoard
import com.zalretro.passenger.ui.view.matching.MatchingRecyclerView
import com.zalretro.passenger.ui.view.matching.adapter.MatchingAdapter
import com.zalretro.passenger.ui.view.matching.callback.MatchCard
import com.zalretro.passenger.ui.view.matching.model.MatchKind
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.PaymentTypeUtil
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

class MatchingListener internal constructor(private val activity: MatchingActivity) : MatchingRecyclerView.OnMatchingListener {

    /**
     * Index from the previous onScrollProgress call. It starts at 0, the first card, and shows
     * which card a swipe began from.
     */
    private var lastPosition: Int = 0

    override fun isLoading(): Boolean = activity.isPoolLookup

    override fun getSettings(): BookingType = PaymentTypeUtil.getBookingTimeForTime(activity.journeyRequest?.futureRideTime)

    override fun isSearching(): Boolean = activity.isSearchingForDriver

    override fun getHostActivity(): MatchingActivity = activity

    override fun onItemSelected(card: MatchCard<*>) {
        // Set before the UI-thread block runs, so handlePendingMatch sees this card whichever
        // branch is taken.
        activity.pendingMatchHolder = card
        activity.runOnUiThread {
            if (activity.searchPending) {
                activity.handlePendingMatch()
                activity.showProgress()
            } else {
                val paymentConfig = activity.toPaymentConfig(ChoiceConfiguration.paymentMethod)
                val rideType = MatchKind.toRideType(card.matchData?.kind)
                // When the payment config has no id and the activity has payment permission for
                // the card's ride type, the selection is ignored.
                if (paymentConfig.id != null || !activity.hasPaymentPermission(rideType)) {
                    // A blocked card is handled only while no pool-lookup update is running. An
                    // unblocked card is handled and also starts a pool-lookup update with the
                    // current payment config.
                    if (isSelectionBlocked(card)) {
                        if (!activity.isUpdatingPoolLookup) {
                            activity.handlePendingMatch()
                        }
                    } else {
                        activity.handlePendingMatch()
                        activity.updatePoolLookup(paymentConfig)
                    }
                }
            }
        }
    }

    /**
     * Blocked while a lookup update or driver search is running, when there is no payment id, for
     * a classic card under pay-on-board, or with neither a pending search nor a journey.
     */
    private fun isSelectionBlocked(card: MatchCard<*>): Boolean =
        activity.isUpdatingPoolLookup || activity.isSearchingForDriver || activity.hasNoPaymentId || isClassicPayOnBoard(card) ||
            !activity.searchPending && !activity.hasJourney

    private fun isClassicPayOnBoard(card: MatchCard<*>?): Boolean =
        MatchKind.isClassic(card?.matchData?.kind) && AppConfig.getPaymentType().isPayOnBoard

    override fun onAdapterReady(adapter: MatchingAdapter) {
        activity.addPaymentItem(adapter)
        activity.addPoolItem(adapter)
        activity.refreshPinnedCard()
    }

    override fun getSelectedData(): RideQuote? = activity.journeyRequest

    override fun onItemCount(count: Int) {
        activity.tabs.invalidate()
        activity.indicator.count = count
    }

    override fun onScrollProgress(count: Float, progress: Float, index: Int) {
        if (!activity.isSearchingForDriver) {
            activity.tabs
                .percent = progress
        }
        activity.indicator.percent = count
        // Example: scrolling from index 0 to 1 logs the classic-card pool swipe, and a later move
        // from 1 to 2 logs the after-first-card event.
        if (index != lastPosition) {
            // The event depends on the card the swipe started from
            AnalyticsTracker.trackEvent(if (lastPosition == 0) R.string.anl_event_classic_card_pool_swipe else R.string.anl_event_swipe_after_first_pool_card)
        }
        lastPosition = index
    }

    override fun onResultSelected(type: PaymentMethod) {
        // Id and type are applied separately. A null type keeps any id change but skips the
        // adapter refresh and the pending-match handling.
        val id = type.id
        if (id != null) {
            activity.paymentMethodSelected.id = id
        }
        val paymentType = type.type
        if (paymentType != null) {
            activity.paymentMethodSelected.type = PaymentTypeUtil.mapPaymentType(paymentType)
            activity.refreshAdapter()
            activity.handlePendingMatch()
        }
    }
}
