/*
 * Shows one tour page. bind sets the title and message text from the TourItem, attaches its
 * animation content to the row view and gives BasePageTransformer content the holder's
 * StateListener. applyScroll forwards the scroll offset and position to the content of the last
 * bound item.
 */
package com.zalretro.passenger.controller.tour

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView

import com.zalretro.common.view.adapter.BaseViewHolder
import com.zalretro.passenger.ui.view.animation.BasePageTransformer
import com.zalretro.passenger.ui.view.animation.BasePageTransformer.StateListener
import com.zalretro.passenger.ui.view.animation.PageTransformer

import fr.airweb.lestaxisbleus.R

class TourViewHolder(
    context: Context,
    layoutId: Int,
    parent: ViewGroup,
    private var callback: StateListener?
) : BaseViewHolder<TourItem>(context, layoutId, parent) {
    private val messageView: TextView
    private val titleView: TextView
    /**
     * Stays null until the first bind, so applyScroll does nothing before then.
     */
    private var currentItem: TourItem? = null

    init {
        titleView = itemView.findViewById(R.id.text_title) as TextView
        messageView = itemView.findViewById(R.id.text_message) as TextView
    }

    override fun bind(item: TourItem) {
        super.bind(item)
        val context: Context = itemView.getContext()
        currentItem = item
        titleView.setText(item.getTitle(context))
        messageView.setText(item.getMessage(context))
        if (item.hasContent()) {
            val content: PageTransformer? = item.content
            // The listener is set on the content object itself, so the last holder to bind a given
            // TourItem decides which listener that content reports to.
            content?.attach(itemView)
            if (content is BasePageTransformer) {
                content.callback = callback
            }
        }
    }

    fun applyScroll(offset: Float, position: Int) {
        if (currentItem != null) {
            val content: PageTransformer? = currentItem!!.content
            content?.transform(offset, position)
        }
    }
}
