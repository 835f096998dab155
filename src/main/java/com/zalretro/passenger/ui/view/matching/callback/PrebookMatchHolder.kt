/*
 * Reuses ClassicMatchHolder for prebooked classic matches, keeping its two layouts but swapping in
 * PrebookMatchActionHolder and prebook-specific analytics events. Both layers of factory are
 * overridden: createPrimaryHolder, createSecondaryHolder and the inherited createFrontHolder and
 * createBackHolder all end in createFrontPrebookView or createBackPrebookView. As a result, no
 * path through the parent still builds a plain OrderMatchActionHolder.
 */
package com.zalretro.passenger.ui.view.matching.callback

import android.view.View
import android.view.ViewGroup
import com.zalretro.passenger.ui.view.matching.action.MatchActionHolder
import com.zalretro.passenger.ui.view.matching.action.OrderMatchActionHolder
import com.zalretro.passenger.ui.view.matching.action.PrebookMatchActionHolder
import com.zalretro.passenger.ui.view.matching.adapter.MatchingAdapter
import com.zalretro.passenger.ui.view.matching.model.ClassicMatch
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

class PrebookMatchHolder(adapter: MatchingAdapter, frame: ViewGroup) :
    ClassicMatchHolder(adapter, frame) {

    override fun createPrimaryHolder(frame: View): MatchActionHolder<ClassicMatch, out MatchCard<ClassicMatch>> {
        return createFrontPrebookView(frame)
    }

    override fun createSecondaryHolder(frame: View): MatchActionHolder<ClassicMatch, out MatchCard<ClassicMatch>> {
        return createBackPrebookView(frame)
    }

    /**
     * The declared return type is OrderMatchActionHolder, so PrebookMatchActionHolder must be a
     * subtype of it for this override to compile.
     */
    override fun createFrontHolder(frame: View): OrderMatchActionHolder {
        return createFrontPrebookView(frame)
    }

    override fun createBackHolder(frame: View): OrderMatchActionHolder {
        return createBackPrebookView(frame)
    }

    /**
     * Passes true for the front holder, while createBackPrebookView passes false.
     */
    protected fun createFrontPrebookView(frame: View): PrebookMatchActionHolder {
        return PrebookMatchActionHolder(frame, this, true)
    }

    protected fun createBackPrebookView(frame: View): PrebookMatchActionHolder {
        return PrebookMatchActionHolder(frame, this, false)
    }

    /**
     * Uses the same selected and deselected split as the parent, but with prebook event names.
     */
    override fun onSelectionChanged(selected: Boolean) {
        AnalyticsTracker.trackEvent(
            if (selected)
                R.string.anl_event_classic_card_prebook_3dots
            else
                R.string.anl_event_classic_card_prebook_open
        )
    }

    override fun onVisibilityChanged(visible: Boolean) {
        AnalyticsTracker.trackEvent(
            if (visible)
                R.string.anl_event_classic_card_prebook_open_order_taxi
            else
                R.string.anl_event_classic_card_prebook_taxi
        )
    }

    /**
     * Replaces the parent's save_button event with the prebook one.
     */
    override fun onHidden() {
        AnalyticsTracker.trackEvent(R.string.anl_event_classic_card_prebook_save_button)
    }
}
