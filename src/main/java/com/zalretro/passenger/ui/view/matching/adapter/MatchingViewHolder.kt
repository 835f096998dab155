/*
 * Wraps the view a MatchCard creates in a RecyclerView holder and forwards any Match to that card,
 * casting it unchecked to the card's type.
 */
package com.zalretro.passenger.ui.view.matching.adapter

import android.support.v7.widget.RecyclerView
import com.zalretro.passenger.ui.view.matching.callback.MatchCard
import com.zalretro.passenger.ui.view.matching.model.Match

class MatchingViewHolder<T : Match>(val card: MatchCard<T>) : RecyclerView.ViewHolder(card.createView()) {

    @Suppress("UNCHECKED_CAST")
    fun bind(data: Match) {
        (card as MatchCard<Match>).bindData(data)
    }
}
