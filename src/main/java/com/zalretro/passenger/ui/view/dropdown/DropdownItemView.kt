/*
 * A clickable frame that wraps one inflated TextView and switches it between a default and a
 * selected look. Construction reads optional XML attributes for the initial text, text color and
 * hint color. Callers then call applyDefaultColors or applySelectedColors to toggle state; each
 * sets the text color and, when its background field is non-null, the frame's background.
 */
package com.zalretro.passenger.ui.view.dropdown

import android.annotation.TargetApi
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.zalretro.common.util.getColor
import fr.airweb.lestaxisbleus.R.styleable as StyleableAttrs
import com.zalretro.passenger.util.animation.AppConfig
import fr.airweb.lestaxisbleus.R

@Suppress("unused")
class DropdownItemView : FrameLayout {

    /**
     * These three are filled only from XML attributes and stay null when the view is built in code
     * or an attribute is absent.
     */
    private var initialText: String? = null
    private var textColor: ColorStateList? = null
    private var hintTextColor: ColorStateList? = null

    lateinit var textView: TextView
        private set

    /**
     * Color resource ids resolved through getColor; the default one is used only when no XML text
     * color was given.
     */
    var defaultTextColor = R.color.textcolor_gray
    var selectedTextColor = R.color.masala

    var selectedBackgroundColor: Int? = null
    var defaultBackgroundColor: Int? = null

    val text: CharSequence get() = textView.text

    constructor(context: Context) : super(context) {
        initView(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(attrs)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        isClickable = true

        // Inflated with this as parent but not attached, so the XML layout params are built for a
        // FrameLayout; the next step adds it explicitly.
        textView = LayoutInflater
                .from(context)
                .inflate(R.layout.view_selector_inner_item, this, false) as TextView

        addView(textView)

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, StyleableAttrs.DropdownItemView)
            // Attributes are read by position in the DropdownItemView styleable array, so
            // reordering its entries changes which value lands in which field.
            initialText = a.getString(0)
            textColor = a.getColorStateList(1)
            hintTextColor = a.getColorStateList(2)

            a.recycle()

            initialText?.let { setText(it) }
            textView.setHintTextColor(hintTextColor)

            // Colors are applied here only when attributes exist; a view built in code keeps the
            // inflated layout's colors until a caller applies them.
            applyDefaultColors()
        }
    }

    fun setText(text: String) {
        textView.text = text
    }

    fun setTextColor(color: Int) {
        textView.setTextColor(color)
    }

    /**
     * A text color from XML takes precedence over defaultTextColor, and a null
     * defaultBackgroundColor leaves the background unchanged.
     */
    fun applyDefaultColors() {
        if (textColor != null) {
            textView.setTextColor(textColor)
        } else {
            setTextColor(getColor(defaultTextColor))
        }

        defaultBackgroundColor?.let { AppConfig.Defaults.setBackgroundColor(this, it) }
    }

    fun applySelectedColors() {
        setTextColor(getColor(selectedTextColor))

        selectedBackgroundColor?.let { AppConfig.Defaults.setBackgroundColor(this, it) }
    }

    /**
     * Colors the inner TextView, whereas the selected and default background fields color this
     * frame.
     */
    fun setInnerBackgroundColor(color: Int) {
        textView.setBackgroundColor(color)
    }
}
