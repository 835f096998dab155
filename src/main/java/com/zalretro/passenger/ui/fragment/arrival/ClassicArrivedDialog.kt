package com.zalretro.passenger.ui.fragment.arrival

import fr.airweb.lestaxisbleus.R

/** Tells the passenger of a classic ride that the driver has arrived. */
class ClassicArrivedDialog : ScheduledTaskDialog() {
    override val messageResId: Int
        get() = R.string.dialog_driver_arrived_message
}
