/*
 * Wraps an inflated toolbar layout in a LinearLayout and styles its two title views. Construction
 * reads the title gravity and font from the SplytToolbar styleable, inflates `view_toolbar` into
 * this view, and looks up the Toolbar and both titles. It then applies gravity and font to each
 * title that was found. The public setters change the toolbar background or restyle both titles.
 * They skip any title view that is missing or not a SplytTextView.
 */
package com.zalretro.common.view

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.support.v4.widget.TextViewCompat
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.zalretro.common.ResourceIds
import com.zalretro.common.util.ViewUtils

/**
 * Layout holding a [Toolbar] and two title views.
 *
 * This view can be used in XML layouts with the
 * [ResourceIds.StyleIds.SplytToolbar] styleable attributes.
 *
 * The toolbar subview for this view is accessible without casting via the public
 * [toolbar] property.
 */
class SplytToolbar : LinearLayout {
    private var titleViewA: SplytTextView? = null
    private var titleViewB: SplytTextView? = null
    /**
     * Assigned during construction by `initAttributes`, which every constructor reaches. The hard
     * cast there throws if the inflated layout has no view with that id, or if that view is not a
     * Toolbar.
     */
    lateinit var toolbar: Toolbar

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initAttributes(attrs)

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, ResourceIds.StyleIds.SplytToolbar, 0, 0)

        // Fetch values
        val titleGravity = typedArray.getInt(ResourceIds.StyleIds.SplytToolbar_title_gravity, 0)
        // Null when the attribute is absent. `setFontName` then returns without loading a font.
        val titleFont = typedArray.getString(ResourceIds.StyleIds.SplytToolbar_title_font)

        // Recycle when finished
        typedArray.recycle()

        val inflater = LayoutInflater.from(context)
        // With attachToRoot set to true, the inflated views become children of this layout. That
        // has to happen before the `findViewById` calls below can find them.
        inflater.inflate(ResourceIds.LayoutIds.view_toolbar, this, true)


        // Find views
        toolbar =
                this.findViewById<View>(ResourceIds.ViewIds.toolbar) as Toolbar
        // The safe cast leaves the field null if the view is missing or of another type. Every
        // later use therefore goes through a null check.
        titleViewA =
                this.findViewById<View>(ResourceIds.ViewIds.toolbar_title_a) as? SplytTextView
        titleViewB =
                this.findViewById<View>(ResourceIds.ViewIds.toolbar_title_b) as? SplytTextView

        applyTitleStyle(titleViewA, titleGravity, titleFont)
        applyTitleStyle(titleViewB, titleGravity, titleFont)
    }

    private fun applyTitleStyle(titleView: SplytTextView?, titleGravity: Int, titleFont: String?) {
        titleView?.setFontName(titleFont)

        // Apply text gravity
        titleView?.gravity = titleGravity
    }

    /**
     * The argument goes through `ViewUtils.getColor` before it reaches the Toolbar, and the titles
     * are left unchanged.
     */
    fun setBackgroundColors(color: Int) {
        toolbar.setBackgroundColor(ViewUtils.getColor(color))
    }

    fun setTitleTextColor(color: Int) {
        val titleColor = ViewUtils.getColor(color)
        // Both titles get the same colour, and a null title is skipped by the safe call.
        val titleViews = arrayOf(titleViewA, titleViewB)
        for (titleView in titleViews) {
            titleView?.setTextColor(titleColor)
        }
    }

    /**
     * TextViewCompat applies the style resource to each title that exists.
     */
    fun setTitleTextAppearance(styleResId: Int) {
        val titleViews = arrayOf(titleViewA, titleViewB)
        for (titleView in titleViews) {
            if (titleView != null) {
                TextViewCompat.setTextAppearance(titleView, styleResId)
            }
        }
    }
}
