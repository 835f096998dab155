/*
 * Applies vertical padding to the map once it is ready, then runs the optional callback.
 */
package com.zalretro.passenger.ui.fragment

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

internal class MapPaddingCallback(
	private val expandedPadding: Boolean,
	private val topPadding: Int,
	private val bottomPadding: Int,
	private val collapsedBottomPadding: Int,
	private val onDone: Runnable?) : OnMapReadyCallback {
	override fun onMapReady(googleMap: GoogleMap) {
		// When expanded, top and bottom both use topPadding, e.g. 100 gives (0, 100, 0, 100); when
		// collapsed, top uses bottomPadding and bottom uses collapsedBottomPadding.
		googleMap.setPadding(0, if (expandedPadding) topPadding else bottomPadding, 0, if (expandedPadding) topPadding else collapsedBottomPadding)

		onDone?.run()
	}
}
