package com.zalretro.common.location

import com.zalretro.common.model.LocationPriority

/**
 * Default returned by LocationCallback.getPriority; Play Services maps it to
 * PRIORITY_HIGH_ACCURACY.
 */
object LocationDefaults {
    /**
     * Default location request priority.
     */
    val priority = LocationPriority.ACCURACY
}
