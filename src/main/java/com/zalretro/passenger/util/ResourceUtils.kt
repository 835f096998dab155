/*
 * Top-level helpers for a permission check and for looking up resource ids by name.
 */
package com.zalretro.passenger.util

import android.app.Activity
import android.content.Context
import com.zalretro.common.util.PermissionHelper
import com.zalretro.passenger.permission.PermissionState

fun isVehicleTypeSupported(type: PermissionState?, activity: Activity): Boolean {
    // A null state or a null inner type returns false before any permission check is made.
    val permission = (type?.type ?: return false).type
    return PermissionHelper.arePermissionsGranted(activity, arrayOf(permission))
}

fun getResourceId(context: Context?, resourceName: String?, resourceType: String?): Int {
    // Returns 0 when any argument is null, which is the same value getIdentifier gives when no
    // resource matches.
    return if (context != null && resourceName != null && resourceType != null) {
        context.resources.getIdentifier(
            resourceName,
            resourceType,
            context.packageName
        )
    } else {
        0
    }
}
