package com.zalretro.passenger.ui.fragment.dialog.choice

import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.model.partner.CarType as CarOption

/** Choice of the partner's cars. */
class CarTypeDialog : ChoiceDialog<CarOption>() {

    override fun labelOf(choice: CarOption?): String = choice?.i18n?.name ?: choice?.type?.name.orEmpty()

    companion object {
        fun forCars(selected: CarOption?): CarTypeDialog = CarTypeDialog().apply {
            choices.addAll(ChoiceConfiguration().availableCars)
            selectedIndex = choices.indexOfFirst { it?.type == selected?.type }
        }
    }
}
