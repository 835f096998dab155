package com.zalretro.passenger.ui.fragment.dialog.choice

import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.booking.types.PricingType

/** Choice of the allowed pricings (fixed price, taximeter). */
class PricingTypeDialog : ChoiceDialog<PricingType>() {

    override fun labelOf(choice: PricingType?): String = choice?.let { getString(it.titleRes) }.orEmpty()

    companion object {
        fun forPricing(selected: PricingType?): PricingTypeDialog = PricingTypeDialog().apply {
            choices.addAll(ChoiceConfiguration().allowedPricing)
            selectedIndex = choices.indexOf(selected)
        }
    }
}
