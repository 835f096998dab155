/*
 * Supplies the layout resource for a base passenger fragment and changes nothing else.
 */
package com.zalretro.passenger.ui.fragment.payment

import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import fr.airweb.lestaxisbleus.R

class GenericFragment : BasePassengerFragment() {
    override val layoutId: Int
        get() = R.layout.activity_generic_fragment
}
