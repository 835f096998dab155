package com.zalretro.passenger.config

import com.zalretro.common.model.Permission

/**
 * The permissions the app cannot run without.
 */
object PermissionConfig {

    val REQUIRED_PERMISSIONS_TYPE: Array<Permission> = arrayOf(Permission.LOCATION)
}
