/*
 * Text color comes from ViewUtils.getLabelColor using only focus and emptiness; the selected flag
 * is ignored.
 */
package com.zalretro.passenger.ui.view.edittext

import android.content.Context
import android.util.AttributeSet
import com.zalretro.passenger.util.ViewUtils

internal open class ValidationEditText(context: Context, attrs: AttributeSet?) : com.zalretro.common.view.edittext.ValidationEditText(context, attrs) {

    override fun getTextColor(viewFocused: Boolean, selected: Boolean, empty: Boolean): Int {
        return ViewUtils.getLabelColor(viewFocused, empty)
    }
}
