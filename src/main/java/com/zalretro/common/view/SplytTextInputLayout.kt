package com.zalretro.common.view

import android.content.Context
import android.graphics.Typeface
import android.support.design.widget.TextInputLayout
import android.util.AttributeSet
import com.zalretro.common.util.FontLoader

/**
 * Simple TextInputLayout class that automatically loads the font given in its attributes.
 */
class SplytTextInputLayout : TextInputLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        applyFont(attrs)
    }

    /**
     * Automatically loads any font specified in the attributes.
     */
    private fun applyFont(attrs: AttributeSet?) {
        // The layout keeps its current typeface until onFontLoaded is called; nothing changes if
        // it never is.
        FontLoader.loadFontFromAttrs(context, attrs, object : FontLoader.FontCallback {
            override fun onFontLoaded(name: String, typeface: Typeface) {
                // The qualified call makes clear that the typeface goes to the layout.
                this@SplytTextInputLayout.setTypeface(typeface)
            }
        })
    }

}
