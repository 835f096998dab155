/*
 * Explains why a fixed-price request could not be served and shows taximeter pricing beneath.
 * create stores the API error code in the fragment arguments, and onViewReady reads it back to
 * pick the title text.
 */
package com.zalretro.passenger.ui.fragment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.config.ApiError
import com.zalretro.passenger.booking.types.PricingType
import com.zalretro.passenger.util.DrawableUtils
import fr.airweb.lestaxisbleus.R

class FixedPriceInaccessibleDialog : BaseDialogFragment() {

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, args: Bundle?): View {
        // With attachToRoot set to true, inflate returns the container when one is given, not the
        // inflated layout.
        return inflater.inflate(R.layout.dialog_part_fixed_price_inaccessible, container, true)
    }

    override fun onViewReady() {
        super.onViewReady()
        val code = arguments.getInt(KEY_ERROR_CODE)
        val error = ApiError.from(code)
        // ApiError.from yields null for unknown codes. Null, and any error other than the two
        // fixed-fare ones, fall back to the generic request error text.
        val textRes = if(error != null) {
            when(error) {
                ApiError.POOL_FIXED_PRICE_DISABLED -> R.string.matching_fixed_fare_disabled
                ApiError.POOL_FIXED_PRICE_OVERFLOW -> R.string.matching_fixed_fare_overflow
                else -> R.string.dialog_generic_request_error
            }
        } else R.string.dialog_generic_request_error
        (view.findViewById<View>(R.id.dialog_fixed_price_inaccessible_title) as TextView).setText(textRes)

        // The pricing label always shows the taximeter title, with its icon tinted silver chalice
        // above the text.
        val pricing = PricingType.taximeter
        val view = this.view.findViewById<View>(R.id.dialog_fixed_price_inaccessible_pricing) as TextView
        view.setText(SplytApplication.instance.getString(pricing.titleRes))
        view.setCompoundDrawablesWithIntrinsicBounds(null, DrawableUtils.tintDrawable(pricing.iconRes, R.color.silver_chalice), null, null)
    }

    companion object {
        fun create(errorCode: Int): FixedPriceInaccessibleDialog {
            // Arguments are restored when the system recreates the fragment, so onViewReady can
            // still read the code.
            val bundle = Bundle(1)
            bundle.putInt(KEY_ERROR_CODE, errorCode)
            return FixedPriceInaccessibleDialog().apply {
                arguments = bundle
            }
        }

        const val KEY_ERROR_CODE = "KEY_ERROR_CODE"
    }
}
