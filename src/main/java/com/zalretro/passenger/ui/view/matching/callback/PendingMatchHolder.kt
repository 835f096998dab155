/*
 * Shows a PendingMatch as a card with one layout, whose only action holder is a
 * CancelMatchActionHolder. It has no unfolded side, so the secondary factory throws, the secondary
 * layout is 0 and the card reports itself as not clickable.
 */
package com.zalretro.passenger.ui.view.matching.callback

import android.view.View
import android.view.ViewGroup
import com.zalretro.passenger.ui.view.matching.action.CancelMatchActionHolder
import com.zalretro.passenger.ui.view.matching.action.MatchActionHolder
import com.zalretro.passenger.ui.view.matching.adapter.MatchingAdapter
import com.zalretro.passenger.ui.view.matching.model.PendingMatch
import fr.airweb.lestaxisbleus.R

class PendingMatchHolder(adapter: MatchingAdapter, frame: ViewGroup) :
    MatchCard<PendingMatch>(adapter, frame) {

    override fun createPrimaryHolder(frame: View): MatchActionHolder<PendingMatch, out MatchCard<PendingMatch>> {
        return createPendingHolder(frame)
    }

    override fun createSecondaryHolder(frame: View): MatchActionHolder<PendingMatch, out MatchCard<PendingMatch>> {
        // Always throws RuntimeException, so callers must not request a secondary holder for this
        // card.
        throw RuntimeException("Attempt to create unfolded view!")
    }

    protected fun createPendingHolder(frame: View): CancelMatchActionHolder {
        return CancelMatchActionHolder(frame, this)
    }

    override fun getPrimaryLayout(): Int {
        return R.layout.matching_item_pending
    }

    override  fun getSecondaryLayout(): Int {
        return 0
    }

    /**
     * Fixed at false, matching the 0 secondary layout.
     */
    override val isClickable: Boolean get() {
        return false
    }
}
