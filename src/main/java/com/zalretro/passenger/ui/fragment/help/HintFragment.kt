/*
 * Builds a full-screen page of two expandable hint sections, fare calculation and app usage, and
 * hands them to the expandable wrapper view from the layout. Each item pairs a title string with
 * the layout used for its body and a type tag, and the list is built afresh on every init.
 */
package com.zalretro.passenger.ui.fragment.help

import android.os.Bundle
import android.view.View
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.ExpandableItemView
import com.zalretro.passenger.ui.view.ExpandableViewWrapper
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

class HintFragment : BasePassengerFragment() {
    public override val layoutId: Int
        get() = R.layout.fragment_hint

    override val title: String
        get() = getString(R.string.help_hints_title) ?: ""

    /**
     * Opts into the base class's networking registration, which the other fragments in this
     * package don't override.
     */
    override fun shouldRegisterNetworking(): Boolean
        = true

    override val isFullscreen: Boolean
        get() = true

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)
        val wrapperView = rootView.findViewById<View>(R.id.fragment_hint_expandable_wrapper)
        // The as? cast together with ?. means a missing wrapper view, or a view of another type,
        // leaves the page without hints instead of throwing, unlike the !! lookups in the other
        // fragments.
        val wrapper = wrapperView as? ExpandableViewWrapper
        wrapper?.setItems(buildHints())
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, not only on first display.
        AnalyticsTracker.trackScreen(R.string.anl_screen_app_hints)
    }

    /**
     * Returns a new list on each call, so repeated inits never share or pile up items; the fare
     * item is added first, then the usage hints.
     */
    private fun buildHints(): List<ExpandableItemView.Item> = ArrayList<ExpandableItemView.Item>().apply {
        add(
                ExpandableItemView.Item(
                        R.string.help_hints_fare_title,
                        R.layout.view_help_fare_calculation,
                        ExpandableItemView.ItemType.FARE
                )
        )
        add(
                ExpandableItemView.Item(
                        R.string.help_hints_use_title,
                        R.layout.view_help_hints,
                        ExpandableItemView.ItemType.HINTS
                )
        )
    }
}
