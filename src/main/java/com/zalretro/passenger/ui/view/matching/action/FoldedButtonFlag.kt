/*
 * Function object that reads the matching_show_action_button_folded boolean resource afresh from
 * the application's resources on every call.
 */
package com.zalretro.passenger.ui.view.matching.action

import com.zalretro.passenger.SplytApplication
import fr.airweb.lestaxisbleus.R

internal object FoldedButtonFlag : () -> Boolean {
    override fun invoke(): Boolean {
        return SplytApplication.getInstance().resources.getBoolean(R.bool.matching_show_action_button_folded)
    }
}
