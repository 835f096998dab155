/*
 * Click listener that folds its own card, whichever view was tapped.
 */
package com.zalretro.passenger.ui.view.matching.action

import android.view.View
import com.zalretro.passenger.ui.view.matching.callback.MatchCard

internal class B2Closure2(private val card: MatchCard<*>) : View.OnClickListener {
    override fun onClick(view: View) {
        card.fold()
    }
}
