package com.zalretro.passenger.controller.nearby

import com.zalretro.passenger.model.RideEstimate

class LastValueByMode {

    private var lastMode: LastValueByMode.SearchMode? = null
    private var lastValue: RideEstimate? = null

    /**
     * Stores the estimate only when the mode is the same as on the previous call,
     * and returns the stored value.
     */
    fun swapValue(estimate: RideEstimate?, newFrom: LastValueByMode.SearchMode): RideEstimate? {

        // Example: (a, PPL) returns null, since nothing is stored yet; (b, ADDRESS) returns null
        // again and b is dropped; (c, ADDRESS) stores and returns c.
        if (lastMode == newFrom) {

            lastValue = estimate

        }

        lastMode = newFrom

        return lastValue

    }

    enum class SearchMode {

        PPL,

        ADDRESS,

        ADDRESS_PPL

    }

}
