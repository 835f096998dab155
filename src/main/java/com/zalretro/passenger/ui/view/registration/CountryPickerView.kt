/*
 * A horizontal row, built in code, of a flag image followed by a country name, vertically
 * centered. showCountry refreshes both from a CountryConfig and can be called whenever the
 * selection changes.
 */
package com.zalretro.passenger.ui.view.registration

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.passenger.model.CountryConfig

/**
 * Shows the selected country (its flag and name); a click opens the country picker.
 */
class CountryPickerView : LinearLayout {

    private val flagView = ImageView(context)
    private val nameView = TextView(context)

    /**
     * Delegates to the two-argument constructor, where the children are added, so both paths build
     * the same row.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(flagView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun showCountry(country: CountryConfig) {
        val flag = country.countryFlagResourceId
        // A flag id of 0 clears the image rather than keeping the previous country's flag.
        if (flag != 0) flagView.setImageResource(flag) else flagView.setImageDrawable(null)
        // Without a name the alpha-2 code is shown instead.
        nameView.text = country.name ?: country.alpha2
    }
}
