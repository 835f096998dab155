/*
 * Reports facts about the installed build: its version name and code from the package manager, the
 * name of the configured server connection, and which required permissions are not granted. Every
 * value is read fresh on each call from AppHolder's application, so nothing is cached.
 */
package com.zalretro.passenger.util

import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import com.zalretro.common.AppHolder
import com.zalretro.common.model.Permission
import com.zalretro.passenger.config.ApiConfig
import com.zalretro.passenger.config.PermissionConfig

/**
 * What the installed build is: its version, the server environment it talks to, and the required
 * permissions it has not been granted.
 */
object AppBuildInfo {

    /**
     * The name property just returns versionName.
     */
    class Version(val versionName: String, val buildNumber: Int) {
        val name: String
            get() = versionName
    }

    /**
     * Each of instance and version only returns this object or appVersion.
     */
    val instance: AppBuildInfo
        get() = this

    val appVersion: Version
        get() = AppHolder.application.let {
            @Suppress("DEPRECATION")
            val info = it.packageManager.getPackageInfo(it.packageName, 0)
            // A null versionName becomes an empty string; versionCode is the deprecated int code.
            Version(info.versionName ?: "", info.versionCode)
        }

    val version: Version
        get() = appVersion

    fun environment(): String = ApiConfig.splytConnectionURL.name

    /**
     * Gives an empty list when every required permission has been granted.
     */
    fun missingPermissions(): List<Permission> = PermissionConfig.REQUIRED_PERMISSIONS_TYPE.filter {
        ContextCompat.checkSelfPermission(AppHolder.application, it.perm) != PackageManager.PERMISSION_GRANTED
    }
}
