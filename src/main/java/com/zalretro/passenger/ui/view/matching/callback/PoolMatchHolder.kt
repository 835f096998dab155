/*
 * Binds a PoolMatch to a MatchCard using the action-layer PoolMatchHolder, imported under an alias
 * because its simple name equals this class's own. Both card factories go through
 * createFrontHolder and createBackHolder, which differ only by a true or false third argument.
 * Selection and visibility changes each log one analytics event. The folded view shares
 * matching_item_common with the classic card, and the unfolded view uses
 * matching_item_pool_unfolded.
 */
package com.zalretro.passenger.ui.view.matching.callback

import android.view.View
import android.view.ViewGroup
import com.zalretro.passenger.ui.view.matching.action.MatchActionHolder
import com.zalretro.passenger.ui.view.matching.action.PoolMatchHolder as PoolMatchActionHolder
import com.zalretro.passenger.ui.view.matching.adapter.MatchingAdapter
import com.zalretro.passenger.ui.view.matching.model.PoolMatch
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

class PoolMatchHolder(adapter: MatchingAdapter, frame: ViewGroup) :
    MatchCard<PoolMatch>(adapter, frame) {

    override fun createPrimaryHolder(frame: View): MatchActionHolder<PoolMatch, out MatchCard<PoolMatch>> {
        return createFrontHolder(frame)
    }

    override fun createSecondaryHolder(frame: View): MatchActionHolder<PoolMatch, out MatchCard<PoolMatch>> {
        return createBackHolder(frame)
    }

    protected fun createFrontHolder(frame: View): PoolMatchActionHolder {
        return PoolMatchActionHolder(frame, this, true)
    }

    protected fun createBackHolder(frame: View): PoolMatchActionHolder {
        return PoolMatchActionHolder(frame, this, false)
    }

    /**
     * Selected logs the open_3dots event and deselected logs the plain open event.
     */
    override fun onSelectionChanged(selected: Boolean) {
        AnalyticsTracker.trackEvent(
            if (selected)
                R.string.anl_event_pool_card_open_3dots
            else
                R.string.anl_event_pool_card_open
        )
    }

    /**
     * Visible logs open_offer_pool and not visible logs offer_pool.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        AnalyticsTracker.trackEvent(
            if (visible)
                R.string.anl_event_pool_card_open_offer_pool
            else
                R.string.anl_event_pool_card_offer_pool
        )
    }

    override fun getPrimaryLayout(): Int {
        return R.layout.matching_item_common
    }

    override fun getSecondaryLayout(): Int {
        return R.layout.matching_item_pool_unfolded
    }
}
