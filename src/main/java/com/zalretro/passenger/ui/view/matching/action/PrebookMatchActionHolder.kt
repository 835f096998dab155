/*
 * Variant of the order holder that runs the full classic binding and then swaps the confirm label
 * for the prebook text.
 */
package com.zalretro.passenger.ui.view.matching.action

import android.view.View
import com.zalretro.passenger.ui.view.matching.callback.PrebookMatchHolder
import com.zalretro.passenger.ui.view.matching.model.ClassicMatch
import fr.airweb.lestaxisbleus.R

/**
 * Special version of [OrderMatchActionHolder] with different text
 */
class PrebookMatchActionHolder(frame: View, card: PrebookMatchHolder, hideFacebookCard: Boolean)
    : OrderMatchActionHolder(frame, card, hideFacebookCard) {
    override fun bind(data: ClassicMatch) {
        super.bind(data)
        // Set on every bind, after the order label that the parent's init applied, so this text is
        // the one shown.
        confirmButton.setText(R.string.prebook_book)
    }
}
