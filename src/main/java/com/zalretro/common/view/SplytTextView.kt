package com.zalretro.common.view

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.widget.TextView
import com.zalretro.common.util.FontLoader

/**
 * Simple TextView class that automatically loads the font given in its attributes.
 *
 *
 * Classes can also load Fonts manually by calling [setFontName].
 */
open class SplytTextView : TextView {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        applyFont(attrs)
    }

    /**
     * The four-argument TextView constructor exists only from API 21 (Lollipop).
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
        // Runs after super(), so the loaded font replaces the typeface set from the same
        // attributes.
        FontLoader.applyFontToTextView(this, context, attrs)
    }

    /**
     * Manually loads font from a font name.
     *
     * @param fontName Font name
     */
    fun setFontName(fontName: String?) {
        // A null name does nothing and keeps the current typeface. SplytToolbar passes null when
        // title_font is not set.
        if (fontName == null) {
            return
        }

        // The typeface is applied only when the callback fires, not necessarily before this
        // returns.
        FontLoader.loadFont(context, fontName, object : FontLoader.FontCallback {
            override fun onFontLoaded(name: String, typeface: Typeface) {
                setTypeface(typeface)
            }
        })
    }
}
