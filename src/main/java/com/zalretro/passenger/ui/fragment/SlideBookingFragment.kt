/*
 * A transition config that sets its enter and exit animator resources as soon as it is
 * constructed.
 */
package com.zalretro.passenger.ui.fragment

import com.zalretro.common.view.fragment.FragmentConfig
import fr.airweb.lestaxisbleus.R

class SlideBookingFragment : FragmentConfig() {
	init {
		setEnterAnimRes(R.animator.booking_slide_out_up)
		setExitAnimRes(R.animator.booking_slide_in_down_delayed)
	}
}
