/*
 * Pairs five permission kinds with Android manifest permission strings, exposed as perm.
 */
package com.zalretro.common.model

enum class Permission constructor(val perm:String) {
    CAMERA(android.Manifest.permission.CAMERA),
    LOCATION(android.Manifest.permission.ACCESS_FINE_LOCATION),
    STORAGE(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
    PHONE(android.Manifest.permission.CALL_PHONE),
    ALERT_WINDOW(android.Manifest.permission.SYSTEM_ALERT_WINDOW);
}
