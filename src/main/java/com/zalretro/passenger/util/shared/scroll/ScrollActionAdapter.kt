/*
 * Base delegate for ScrollActionHandler that leaves expand and collapse as no-ops and labels the
 * button with the generic "more" string for both states. Subclasses supply only the Context.
 */
package com.zalretro.passenger.util.shared.scroll

import android.content.Context
import com.zalretro.passenger.util.shared.scroll.ScrollActionHandler.ScrollActionDelegate
import com.zalretro.passenger.util.shared.scroll.ScrollActionHandler.ScrollButtonState
import fr.airweb.lestaxisbleus.R

abstract class ScrollActionAdapter : ScrollActionDelegate {

    override fun onExpanded(handler: ScrollActionHandler) {}
    override fun onCollapsed(handler: ScrollActionHandler) {}

    /**
     * Falls back to an empty string when contextFor returns null.
     */
    override fun buttonLabel(handler: ScrollActionHandler, state: ScrollButtonState): String {
        var string: String? = null
        val context = contextFor(handler)
        if (context != null) {
            string = context.getString(R.string.generic_more)
        }
        return if (string != null) string else ""
    }

    abstract fun contextFor(handler: ScrollActionHandler): Context?
}
