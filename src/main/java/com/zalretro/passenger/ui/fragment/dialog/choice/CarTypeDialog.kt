/*
 * Lets the passenger pick one of the cars the booking configuration offers, with the car chosen
 * earlier pre-checked.
 */
package com.zalretro.passenger.ui.fragment.dialog.choice

import android.support.v7.app.AppCompatActivity
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.model.partner.CarType as CarOption

/** Choice of the partner's cars. */
class CarTypeDialog : ChoiceDialog<CarOption>() {

    private var selected: CarOption? = null

    override fun labelOf(choice: CarOption?): String = choice?.i18n?.name ?: choice?.type?.name.orEmpty()

    /** Offers the cars the configuration (journey and booking type) allows. */
    override fun showChoices(activity: AppCompatActivity, configuration: ChoiceConfiguration) {
        choices.addAll(configuration.availableCars)
        // The match is by car type, not identity. With no match the index is -1 and no row is
        // checked.
        selectedIndex = choices.indexOfFirst { it?.type == selected?.type }
        super.showChoices(activity, configuration)
    }

    companion object {
        fun forCars(selected: CarOption?): CarTypeDialog = CarTypeDialog().apply { this.selected = selected }
    }
}
