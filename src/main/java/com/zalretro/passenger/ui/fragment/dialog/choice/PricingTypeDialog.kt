package com.zalretro.passenger.ui.fragment.dialog.choice

import android.support.v7.app.AppCompatActivity
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.booking.types.PricingType

/** Choice of the allowed pricings (fixed price, taximeter). */
class PricingTypeDialog : ChoiceDialog<PricingType>() {

    private var selected: PricingType? = null

    override fun labelOf(choice: PricingType?): String = choice?.let { getString(it.titleRes) }.orEmpty()

    /** Offers the pricings the configuration (journey and booking type) allows. */
    override fun showChoices(activity: AppCompatActivity, configuration: ChoiceConfiguration) {
        choices.addAll(configuration.allowedPricing)
        selectedIndex = choices.indexOf(selected)
        super.showChoices(activity, configuration)
    }

    companion object {
        fun forPricing(selected: PricingType?): PricingTypeDialog = PricingTypeDialog().apply { this.selected = selected }
    }
}
