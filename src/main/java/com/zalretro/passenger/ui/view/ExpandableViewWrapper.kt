/*
 * Vertical container that builds ExpandableItemView rows from Item data. When there are exactly
 * two rows, a click on either one toggles both. setItems adds the rows, expands the first and
 * appends a footer layout. The shared listener only reads the items list, so rows created with
 * addItem alone are not counted. CHANGING transitions animate size changes as rows open and close.
 */
package com.zalretro.passenger.ui.view

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zalretro.common.util.ViewUtils.inflateView
import com.zalretro.passenger.ui.view.ExpandableItemView.Item
import fr.airweb.lestaxisbleus.R

class ExpandableViewWrapper : LinearLayout {

    val items = ArrayList<ExpandableItemView>()

    /**
     * When one row is open, toggling both swaps which one is open. The clicked value is forwarded
     * to expand or collapse.
     */
    val listener: (Int) -> Unit = listener@{ value ->
        if (items.size != 2) return@listener

        items.forEach {
            if (it.isExpanded) it.collapse(value)
            else it.expand(value)
        }
    }

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupLayout()
    }

    private fun setupLayout() {
        orientation = VERTICAL

        layoutTransition = LayoutTransition().also {
            it.enableTransitionType(LayoutTransition.CHANGING)
        }
    }

    fun addItem(item: Item): ExpandableItemView {
        val view = ExpandableItemView(context)
        addView(view)

        view.item = item
        view.onClickListener = listener

        return view
    }

    fun setItems(list: List<Item>) {
        val expandableViews = list.map { addItem(it) }
        items.addAll(expandableViews)

        // An empty list adds no rows and no footer.
        if (items.count() > 0) {
            items[0].expand()

            inflateView(
                    this,
                    R.layout.item_hints_footer,
                    true
            )
        }
    }
}
