/*
 * Button that applies a font through FontLoader from its XML attributes. The shorter constructors
 * chain into the three-argument one, so every construction path applies the font.
 */
package com.zalretro.passenger.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.zalretro.common.util.FontLoader

class SplytButton : Button {

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        FontLoader.applyFontToTextView(this, context, attrs)
    }
}
