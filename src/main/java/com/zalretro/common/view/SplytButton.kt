package com.zalretro.common.view

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.Button
import com.zalretro.common.util.FontLoader

/**
 * Simple button class that automatically loads the font given in its attributes.
 */
class SplytButton : Button {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The font is applied after super(), so it replaces any typeface the base constructor set from
     * the same attributes.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        applyFont(attrs)
    }

    /**
     * The four-argument Button constructor exists only from API 21 (Lollipop).
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs,
            defStyleAttr, defStyleRes) {
        applyFont(attrs)
    }

    /**
     * Automatically loads any font specified in the attributes.
     */
    private fun applyFont(attrs: AttributeSet?) {
        FontLoader.applyFontToTextView(this, context, attrs)
    }
}
