/*
 * Base holder that finds the action button and an optional scroll view in a card's frame. It keeps
 * two text-size resource ids and gives subclasses an empty bind hook.
 */
package com.zalretro.passenger.ui.view.matching.action

import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.ui.view.matching.callback.MatchCard
import com.zalretro.passenger.ui.view.matching.model.Match
import fr.airweb.lestaxisbleus.R

abstract class MatchActionHolder<T : Match, out C : MatchCard<T>>(frame: View, val card: C) {
    val scrollView: ScrollView?
    protected val actionButton: Button

    protected val longTextSize: Int
    protected val textSize: Int

    init {
        // This is null when the view is absent or is not a ScrollView, whereas the action lookup
        // below throws unless a Button exists.
        scrollView = frame.findViewById<View>(R.id.content_frame_scrollable) as? ScrollView
        actionButton = frame.findViewById<View>(R.id.action) as Button

        longTextSize = R.dimen.textsize_match_action_long
        textSize = R.dimen.textsize_match_action
    }

    /**
     * Takes a dimension resource id, resolves it through ViewUtils.getDimen and applies it in raw
     * pixels.
     */
    fun setButtonTextSize(id: Int) {
        val size = ViewUtils.getDimen(id)
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    open fun bind(data: T) {

    }
}
