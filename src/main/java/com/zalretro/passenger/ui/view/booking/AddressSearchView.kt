/*
 * An address input whose text colour depends only on whether it holds text.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.util.AttributeSet
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.view.edittext.ValidationEditText
import fr.airweb.lestaxisbleus.R

/**
 * Address fields have different style.
 */
class AddressSearchView : ValidationEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The focus, validity and enabled flags are ignored. Any non-empty text gives the active
     * search colour, and empty text gives the default one.
     */
    override fun getTextColor(isFocused: Boolean, isValid: Boolean, isEnabled: Boolean): Int {
        val resId = when {
            text.isNotEmpty() -> R.color.search_label_default_active
            else -> R.color.search_label_default
        }
        return ViewUtils.getColor(resId)
    }
}
