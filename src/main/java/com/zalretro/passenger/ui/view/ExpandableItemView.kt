/*
 * A vertical LinearLayout that builds a header and a hidden body from an Item the first time one
 * is assigned, then shows or hides the body when the header is clicked. Setting item runs refresh,
 * which inflates each part only while its view is still null, sets the title and syncs the
 * indicator's selected state with isExpanded. onClick flips the state and reports the item's
 * hashCode to onClickListener. expand and collapse take that same id and ignore a call whose id
 * equals this view's own item hashCode.
 */
package com.zalretro.passenger.ui.view

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.util.StringResolver
import fr.airweb.lestaxisbleus.R

/**
 * A single expandable item (header view + bottom view)
 */
class ExpandableItemView : LinearLayout, View.OnClickListener {

    /**
     * Every assignment, even of the same item, re-runs refresh; assigning null leaves the current
     * views untouched.
     */
    var item: Item? = null
        set(value) {
            field = value
            refresh()
        }

    /**
     * Receives the item's hashCode, or 0 when no item is set.
     */
    var onClickListener: ((Int) -> Unit)? = null

    private var topView: ViewGroup? = null
    private var bottomView: ViewGroup? = null
    private var titleView: TextView? = null
    private var expandIndicator: View? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context?, attributeSet: AttributeSet?, defaultStyle: Int) : super(context, attributeSet, defaultStyle) {
        this.init()
    }

    private fun init() {
        this.orientation = LinearLayout.VERTICAL
    }

    /**
     * Refresh item details
     */
    private fun refresh() {
        this.item?.let {
            this.setupTop(it)
            this.setupBottom(it)
            this.titleView?.text = StringResolver.getString(this.context, it.titleRes)
            this.setIndicatorSelected()
        }
    }

    /**
     * Once topView exists it is kept, so a later item only changes the title text; if the inflated
     * root is not a ViewGroup, topView stays null and the next refresh tries again.
     */
    private fun setupTop(item: Item) {
        if (this.topView == null) {
            if (item.headerLayout != 0) {
                this.topView = ViewUtils.inflateView(this, item.headerLayout) as? ViewGroup
                this.topView?.let { view ->
                    // Title view
                    this.titleView = view.findViewById<View>(R.id.text_title) as? TextView

                    // Expand indicator
                    this.expandIndicator = view.findViewById(R.id.view_expand_indicator)

                    // Add click listener
                    view.setOnClickListener(this)

                    // Add view
                    this.addView(view)
                }
            }
        }
    }

    /**
     * A bottomRes of 0 means no body, so isExpanded stays false and expand and collapse change
     * nothing but the indicator.
     */
    private fun setupBottom(item: Item) {
        if (this.bottomView == null) {
            if (item.bottomRes != 0) {
                // Inflate view and add it to layout
                this.bottomView = ViewUtils.inflateView(this, item.bottomRes) as? ViewGroup
                this.bottomView?.let { view ->

                    // Initially hidden
                    view.visibility = View.GONE

                    // Add view
                    this.addView(view)
                }
            }
        }
    }

    /**
     * False when there is no body view.
     */
    val isExpanded: Boolean
        get() = this.bottomView?.let { ViewUtils.isVisible(it) } ?: false

    override fun onClick(view: View) {
        if (this.isExpanded) {
            this.collapse()
        } else {
            this.expand()
        }

        // Pass event to any listener
        this.onClickListener?.invoke(this.item?.hashCode() ?: 0)
    }

    /**
     * With the default 0 the call applies unless the item's hashCode is 0; with no item, null
     * never equals the id, so it always applies.
     */
    fun expand(triggerId: Int = 0) {
        if (this.item?.hashCode() != triggerId) {
            this.bottomView?.visibility = View.VISIBLE
            this.setIndicatorSelected()
        }
    }

    fun collapse(triggerId: Int = 0) {
        if (this.item?.hashCode() != triggerId) {
            this.bottomView?.visibility = View.GONE
            this.setIndicatorSelected()
        }
    }

    /**
     * The default is read after the visibility change, so the indicator follows the new state.
     */
    private fun setIndicatorSelected(selected: Boolean = this.isExpanded) {
        this.expandIndicator?.isSelected = selected
    }

    class Item(@StringRes val titleRes: Int, @LayoutRes val bottomRes: Int, private val type: ItemType) {
        val headerLayout = R.layout.item_hints_header
    }

    enum class ItemType {
        FARE,
        HINTS
    }
}
