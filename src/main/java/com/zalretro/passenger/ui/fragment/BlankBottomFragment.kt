package com.zalretro.passenger.ui.fragment

import com.zalretro.passenger.ui.fragment.booking.panel.BaseGpsPinFragment
import fr.airweb.lestaxisbleus.R

class BlankBottomFragment : BaseGpsPinFragment() {
	override fun getLayoutId() = R.layout.view_blank

	override fun shouldShowToolbar() = false

	override fun ensureArguments(): BaseGpsPinFragment.SlideDirection = BaseGpsPinFragment.SlideDirection.BOTTOM
}
