/*
 * Reads the last stored partner from AppConfig anew each time appComponent is accessed.
 */
package com.zalretro.passenger.util.shared

import com.zalretro.passenger.model.partner.Partner
import com.zalretro.passenger.util.AppConfig

object AppComponents {

    val appComponent: Partner
        get() = AppConfig.getLastPartnerInfo()
}
