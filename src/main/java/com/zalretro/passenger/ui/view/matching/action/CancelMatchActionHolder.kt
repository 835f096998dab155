/*
 * Wires the shared action button of a pending-match card: clicking it goes through the card
 * activity's back handling, and binding hides the button when the match is cancellable.
 */
package com.zalretro.passenger.ui.view.matching.action

import android.view.View
import com.zalretro.passenger.ui.view.matching.callback.PendingMatchHolder
import com.zalretro.passenger.ui.view.matching.model.PendingMatch

/**
 * Action holder used for pending matches
 */
class CancelMatchActionHolder(frame: View, card: PendingMatchHolder) : MatchActionHolder<PendingMatch, PendingMatchHolder>(frame, card)
{
    init {
        // The click does not use the bound match; it only triggers the activity's back behaviour.
        actionButton.setOnClickListener { view: View? -> card.activity.onBackPressed() }
    }

    override fun bind(data: PendingMatch) {
        // When cancellable is false, the button's visibility is left unchanged.
        if (data.cancellable) {
            actionButton.visibility = View.GONE
        }
    }
}
