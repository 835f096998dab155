/*
 * Resolves typefaces by font name and hands them to a callback, mainly to set a TextView's font
 * from its layout attributes. loadFontFromAttrs reads the fontName attribute of the SplytTextView
 * styleable and passes it to loadFont. loadFont gets the typeface from getTypeface and delivers it
 * to the callback. applyFontToTextView connects this path to a callback that assigns the typeface.
 * getTypeface checks a shared LRU cache before it loads the asset, and it falls back to the
 * platform default if loading fails.
 */
package com.zalretro.common.util

import android.content.Context
import android.graphics.Typeface
import android.support.v4.util.LruCache
import android.util.AttributeSet
import android.widget.TextView
import com.zalretro.common.R

object FontLoader {

    /**
     * Holds at most 12 typefaces, looked up by font name and shared by every caller of this
     * singleton.
     */
    private val fontCache = LruCache<String, Typeface>(12)

    /**
     * If the context or attrs is null, the method returns without calling the callback.
     */
    fun loadFontFromAttrs(context: Context?, attrs: AttributeSet?, callback: FontLoader.FontCallback) {
        if (context == null || attrs == null) {
            return
        }

        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.SplytTextView, 0, 0)
        val fontName = typedArray.getString(R.styleable.SplytTextView_fontName)

        // The array is recycled before loading because fontName has already been copied out, and
        // the array must not be used after recycle.
        typedArray.recycle()
        loadFont(context, fontName, callback)
    }

    fun applyFontToTextView(textView: TextView, context: Context, attrs: AttributeSet?) {
        loadFontFromAttrs(context, attrs, TextViewFontCallback(textView))
    }

    /**
     * A null callback skips loading entirely. The callback gets "default" as the name when
     * fontName is null, but an empty name reaches it as "".
     */
    fun loadFont(context: Context, fontName: String?, callback: FontLoader.FontCallback?) {
        if (callback == null) {
            return
        }

        val typeface = getTypeface(context, fontName)
        if (typeface != null) {
            callback.onFontLoaded(fontName ?: "default", typeface)
        }
    }

    /**
     * A null or empty name falls back to the default_font_name string resource, and a name such as
     * "Foo" loads assets/fonts/Foo.otf. Any exception while loading, such as a missing file, gives
     * the normal default typeface instead of propagating.
     */
    fun getTypeface(context: Context, fontName: String?): Typeface? {
        var name = fontName
        if (fontName.isNullOrEmpty()) {
            name = context.getString(R.string.default_font_name)
        }

        var typeface: Typeface? = fontCache[name]
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.assets, String.format("fonts/%s.otf", name))
            } catch (e: Exception) {
                // fall back to the system default
                typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
        }
        return typeface
    }

    interface FontCallback {
        fun onFontLoaded(fontName: String, typeface: Typeface)
    }

    private class TextViewFontCallback(private val textView: TextView) : FontCallback {

        override fun onFontLoaded(fontName: String, typeface: Typeface) {
            textView.typeface = typeface
        }

    }
}
