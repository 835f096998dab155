package com.zalretro.passenger.ui.fragment.arrival

import fr.airweb.lestaxisbleus.R

/** Tells the passenger of a shared ride that the driver has arrived. */
class PoolArrivedDialog : ScheduledTaskDialog() {
    override val messageResId: Int
        get() = R.string.dialog_driver_arrived_pool_message
}
