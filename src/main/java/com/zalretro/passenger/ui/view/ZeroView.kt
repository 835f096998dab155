/*
 * An empty-state panel that stacks four children vertically and centered: an image, a title, a
 * text and a button. Each is filled from a resource id, and an id of 0 hides that child instead of
 * showing blank space. Clicks set on the panel are forwarded to the button.
 */
package com.zalretro.passenger.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Empty state of a list or a screen: an image, a title, a text and an action button.
 * The click listener set on this view is the action button's.
 */
class ZeroView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * The four children are created in code, so no layout file is needed and their order here is
     * the order on screen.
     */
    private val imageView = ImageView(context)
    private val titleView = TextView(context)
    private val contentView = TextView(context)
    private val button = SplytButton(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        titleView.gravity = Gravity.CENTER
        contentView.gravity = Gravity.CENTER
        for (view in arrayOf(imageView, titleView, contentView, button)) {
            addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        // Starts with every child hidden, so a panel shows nothing until content is given.
        setContent(0, 0)
    }

    /**
     * The text and button title default to 0, so a call such as setContent(img, title) hides the
     * text and the button.
     */
    fun setContent(imageRes: Int, titleRes: Int, contentRes: Int = 0, buttonTitleRes: Int = 0) {
        setImage(imageRes)
        setTitle(titleRes)
        setText(contentView, contentRes)
        setButtonTitle(buttonTitleRes)
    }

    fun setImage(imageRes: Int) {
        imageView.setImageResource(imageRes)
        imageView.visibility = if (imageRes != 0) VISIBLE else GONE
    }

    fun setTitle(titleRes: Int) = setText(titleView, titleRes)

    fun setButtonTitle(titleRes: Int) = setText(button, titleRes)

    /**
     * Routes the listener to the button, so taps elsewhere on the panel do nothing.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        button.setOnClickListener(listener)
    }

    /**
     * For an id of 0 the old text is not cleared, only hidden; it shows again only after a
     * non-zero id replaces it.
     */
    private fun setText(view: TextView, textRes: Int) {
        if (textRes != 0) {
            view.setText(textRes)
        }
        view.visibility = if (textRes != 0) VISIBLE else GONE
    }
}
