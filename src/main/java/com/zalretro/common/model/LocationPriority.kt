/*
 * Four location priority levels, declared from ACCURACY to NO_POWER.
 */
package com.zalretro.common.model

enum class LocationPriority {
    ACCURACY, BALANCED_POWER, LOW_POWER, NO_POWER
}
