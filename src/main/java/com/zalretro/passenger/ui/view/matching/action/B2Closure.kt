/*
 * Click listener that passes the tapped card to the recycler's item-selection listener, but only
 * when ContextCache.registerContext returns true for the card's activity.
 */
package com.zalretro.passenger.ui.view.matching.action

import android.view.View
import com.zalretro.common.util.ContextCache
import com.zalretro.passenger.ui.view.matching.callback.MatchCard

internal class B2Closure(private val card: MatchCard<*>) : View.OnClickListener {
    override fun onClick(view: View) {
        if (ContextCache.registerContext(card.activity)) {
            card.matchAdapter.recycler.listener.onItemSelected(card)
        }
    }
}
