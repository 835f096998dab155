/*
 * A bottom panel with an empty layout; it slides in from the bottom and opts out of pinning to the
 * bottom.
 */
package com.zalretro.passenger.ui.fragment

import com.zalretro.passenger.ui.fragment.booking.panel.BaseGpsPinFragment
import fr.airweb.lestaxisbleus.R

class BlankBottomFragment : BaseGpsPinFragment() {
	override val layoutId: Int get() = R.layout.view_blank

	override fun shouldPinToBottom() = false

	override fun getSlideDirection(): BaseGpsPinFragment.SlideDirection = BaseGpsPinFragment.SlideDirection.BOTTOM
}
