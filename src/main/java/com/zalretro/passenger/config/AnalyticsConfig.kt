package com.zalretro.passenger.config

/**
 * Whether login events are sent to the analytics services (off in debuggable builds).
 */
object AnalyticsConfig {

    val isEnabled: Boolean
        get() = !DebugConfig.isDebugEnabled()
}
