/*
 * Shows a titled row holding one item text with a leading icon, and switches that row between a
 * selectable look and a disabled look. The title is read from the first styled attribute at
 * construction, and the child views are inflated and looked up only outside the layout editor.
 * setItem stores the icon so that setSelectable can put it back on the item, so setItem is
 * expected to come first.
 */
package com.zalretro.passenger.ui.view.matching

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.zalretro.common.util.ViewUtils
import fr.airweb.lestaxisbleus.R.styleable as StyleableAttrs
import com.zalretro.passenger.util.DrawableUtils
import fr.airweb.lestaxisbleus.R

class ChoiceSelectorView : FrameLayout {

    /**
     * Kept in step with isClickable by setSelectable.
     */
    private var selectable = false
    private var titleText: String? = null
    private var icon: Drawable? = null

    private lateinit var title: TextView
    private lateinit var item: TextView
    private lateinit var separator: View
    private lateinit var selector: View

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        loadAttributes(attrs)
    }

    /**
     * Needs the views assigned in initViews; in edit mode they are never assigned, so calling this
     * there throws an uninitialized-property error. The selector is removed from layout when not
     * selectable, while the separator only becomes invisible and keeps its space.
     */
    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
        isClickable = selectable

        item.setCompoundDrawables(icon, null, null, null)

        ViewUtils.setVisibleOrGone(selector, selectable)
        ViewUtils.setVisibleOrHidden(separator, selectable)

        item.setTextColor(ViewUtils.getColor(if (selectable) R.color.greyish_brown else R.color.silver_chalice))
    }

    private fun loadAttributes(attrs: AttributeSet?) {
        // Load title from XML attributes
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, StyleableAttrs.ChoiceSelectorView)
            // Index 0 is the first attribute of the ChoiceSelectorView styleable; a missing
            // attribute leaves the title null, which is shown as empty text.
            titleText = a.getString(0)
            a.recycle()
        }

        if (!isInEditMode) {
            initViews()
        }
    }

    private fun initViews() {
        ViewUtils.inflateView(this, R.layout.view_matching_choice_selector, true)

        separator = findViewById(R.id.choice_selector_separator)
        selector = findViewById(R.id.choice_selector_selector)
        title = findViewById(R.id.choice_selector_title)
        item = findViewById(R.id.choice_selector_item)

        // Apply title text
        title.text = titleText ?: ""
    }

    fun setTitle(s: String?) {
        title.text = s
    }

    fun setItemFromResource(@StringRes textRes: Int, @DrawableRes iconBackground: Int) {
        setItem(context.getString(textRes), iconBackground)
    }

    /**
     * The icon is kept in a field so that later calls to setSelectable reuse it.
     */
    fun setItem(text: String?, @DrawableRes iconRes: Int) {
        icon = DrawableUtils.getStatusIcon(iconRes, false)
        item.text = text
        item.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
    }
}
