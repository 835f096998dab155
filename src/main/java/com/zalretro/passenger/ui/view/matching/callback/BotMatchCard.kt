/*
 * Supplies the bot match card. Both the collapsed and the expanded state inflate the same
 * matching_item_bot layout, and both states use SimpleMatchActionHolder. The primary holder gets
 * true as its last argument and the secondary holder gets false.
 */
package com.zalretro.passenger.ui.view.matching.callback

import android.view.View
import android.view.ViewGroup
import com.zalretro.passenger.ui.view.matching.action.MatchActionHolder
import com.zalretro.passenger.ui.view.matching.action.SimpleMatchActionHolder
import com.zalretro.passenger.ui.view.matching.adapter.MatchingAdapter
import com.zalretro.passenger.ui.view.matching.model.Match
import fr.airweb.lestaxisbleus.R

class BotMatchCard(adapter: MatchingAdapter, frame: ViewGroup) : MatchCard<Match>(adapter, frame) {
    private val primaryLayout = R.layout.matching_item_bot
    private val secondaryLayout = R.layout.matching_item_bot

    override fun getPrimaryLayout() = primaryLayout
    override fun getSecondaryLayout() = secondaryLayout

    /**
     * These overrides are widened to public, so code outside the class hierarchy can create
     * holders directly.
     */
    public override fun createPrimaryHolder(frame: View): MatchActionHolder<Match, *> = newPrimaryHolder(frame)
    public override fun createSecondaryHolder(frame: View): MatchActionHolder<Match, *> = newSecondaryHolder(frame)

    protected fun newPrimaryHolder(frame: View) = SimpleMatchActionHolder(frame, this, true)
    protected fun newSecondaryHolder(frame: View) = SimpleMatchActionHolder(frame, this, false)
}
