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

    private var lastPosition: Int = 0

    override fun isLoading(): Boolean = activity.isLoading

    override fun getSettings(): BookingType = PaymentTypeUtil.getBookingTimeForTime(activity.rideQuote?.futureRideTime)

    override fun isSearching(): Boolean = activity.isSearching

    override fun getHostActivity(): MatchingActivity = activity

    override fun onItemSelected(card: MatchCard<*>) {
        activity.selectCard(card)
        activity.resumeHandler.runWhenResumed {
            if (activity.isSearchPending) {
                activity.dismissSearch()
                activity.showProgress()
            } else {
                val paymentConfig = activity.paymentConfigFor(ChoiceConfiguration.paymentMethod)
                val rideType = MatchKind.toRideType(card.matchData?.kind)
                if (paymentConfig.id != null || !activity.isJourneyAllowed(rideType)) {
                    if (isSelectionBlocked(card)) {
                        if (!activity.isUpdatingPoolLookup) {
                            activity.dismissSearch()
                        }
                    } else {
                        activity.dismissSearch()
                        activity.setPaymentConfig(paymentConfig)
                    }
                }
            }
        }
    }

    private fun isSelectionBlocked(card: MatchCard<*>): Boolean =
        activity.isProcessing || activity.isSearching || activity.isPaymentPending || isClassicPayOnBoard(card) ||
            !activity.isSearchPending && !activity.hasJourney()

    private fun isClassicPayOnBoard(card: MatchCard<*>?): Boolean =
        MatchKind.isClassic(card?.matchData?.kind) && AppConfig.payOnBoardEnabled().isPayOnBoard

    override fun onAdapterReady(adapter: MatchingAdapter) {
        activity.attachAdapter(adapter)
        activity.bindAdapter(adapter)
        activity.refreshPinnedCard()
    }

    override fun getSelectedData(): RideQuote? = activity.rideQuote

    override fun onItemCount(count: Int) {
        activity.percentBar.invalidate()
        activity.countBar.setCount(count)
    }

    override fun onScrollProgress(count: Float, progress: Float, index: Int) {
        if (!activity.isSearching) {
            activity.percentBar
                .setPercent(progress)
        }
        activity.countBar.setPercent(count)
        if (index != lastPosition) {
            // The event depends on the card the swipe started from
            AnalyticsTracker.trackEvent(if (lastPosition == 0) R.string.anl_event_classic_card_pool_swipe else R.string.anl_event_swipe_after_first_pool_card)
        }
        lastPosition = index
    }

    override fun onResultSelected(type: PaymentMethod) {
        val id = type.id
        if (id != null) {
            activity.paymentConfig.id = id
        }
        val paymentType = type.type
        if (paymentType != null) {
            activity.paymentConfig.type = PaymentTypeUtil.mapPaymentType(paymentType)
            activity.refreshPaymentState()
            activity.runDeferred()
        }
    }
}
