package com.zalretro.passenger.util.shared.guard

import com.zalretro.common.map.MapFragmentHandler
import com.zalretro.common.map.MapHost

/**
 * Handler whose [close] ignores any exception thrown by the base implementation.
 */
class SilentCloseWrapper(
    delegate: MapHost
) : MapFragmentHandler(delegate) {

    /**
     * Any Exception thrown by the base teardown is swallowed, so a failing destroy never reaches
     * the caller.
     */
    override fun onDestroyDelegate() {
        try {
            super.onDestroyDelegate()
        } catch (e: Exception) {
            // Ignore any failure
        }
    }
}
