/*
 * Binds a ClassicMatch to a MatchCard by routing the card's primary and secondary factories
 * through the open createFrontHolder and createBackHolder. Both build an OrderMatchActionHolder
 * and differ only by a true or false third argument. Selection, visibility and hide callbacks each
 * send one analytics event. Two layout resources supply the folded and unfolded views.
 */
package com.zalretro.passenger.ui.view.matching.callback

import android.view.View
import android.view.ViewGroup
import com.zalretro.passenger.ui.view.matching.action.MatchActionHolder
import com.zalretro.passenger.ui.view.matching.action.OrderMatchActionHolder
import com.zalretro.passenger.ui.view.matching.adapter.MatchingAdapter
import com.zalretro.passenger.ui.view.matching.model.ClassicMatch
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

open class ClassicMatchHolder(adapter: MatchingAdapter, frame: ViewGroup) :
    MatchCard<ClassicMatch>(adapter, frame) {

    /**
     * Goes through createFrontHolder, so a subclass that overrides only that method still changes
     * the primary holder.
     */
    override fun createPrimaryHolder(frame: View): MatchActionHolder<ClassicMatch, out MatchCard<ClassicMatch>> {
        return createFrontHolder(frame)
    }

    override fun createSecondaryHolder(frame: View): MatchActionHolder<ClassicMatch, out MatchCard<ClassicMatch>> {
        return createBackHolder(frame)
    }

    protected open fun createFrontHolder(frame: View): OrderMatchActionHolder {
        return OrderMatchActionHolder(frame, this, true)
    }

    protected open fun createBackHolder(frame: View): OrderMatchActionHolder {
        return OrderMatchActionHolder(frame, this, false)
    }

    /**
     * Selected sends the 3dots event and deselected sends the open event.
     */
    override fun onSelectionChanged(selected: Boolean) {
        AnalyticsTracker.trackEvent(
            if (selected)
                R.string.anl_event_classic_card_3dots
            else
                R.string.anl_event_classic_card_open
        )
    }

    /**
     * The true branch sends the open_order_taxi event and the false branch sends the plain
     * order_taxi event.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        AnalyticsTracker.trackEvent(
            if (visible)
                R.string.anl_event_classic_card_open_order_taxi
            else
                R.string.anl_event_classic_card_order_taxi
        )
    }

    override fun onHidden() {
        AnalyticsTracker.trackEvent(R.string.anl_event_classic_card_save_button)
    }

    override fun getPrimaryLayout(): Int {
        return R.layout.matching_item_common
    }

    override fun getSecondaryLayout(): Int {
        return R.layout.matching_item_classic_unfolded
    }
}
