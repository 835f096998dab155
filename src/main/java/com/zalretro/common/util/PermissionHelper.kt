/*
 * Checks and requests Android runtime permissions, reporting every permission as granted when
 * IntentUtils.isMarshmallowOrNewer is false or the app targets an SDK below M. The target SDK flag
 * is computed once, when the object is first used, from AppHolder.application, so that application
 * must already be set. The request helpers first filter the input down to the denied permissions
 * and do nothing when none remain. The result helpers interpret the permission and result arrays
 * handed back after a request.
 */
package com.zalretro.common.util

import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.app.Fragment
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.zalretro.common.AppHolder
import com.zalretro.common.model.Permission

/**
 * Helper class for checking permissions and related app state.
 */
@TargetApi(Build.VERSION_CODES.M)
object PermissionHelper {

    /**
     * Stays false if the package lookup throws, and then every permission check returns true.
     */
    private var runtimePermissions: Boolean = false

    init {
        try {
            runtimePermissions = (getApplication().packageManager.getApplicationInfo(getApplication().packageName, 0)?.targetSdkVersion
                    ?: 0) >= Build.VERSION_CODES.M
        } catch (e: PackageManager.NameNotFoundException) {
            // ignore exceptions
        }
    }

    fun canRequestPermissions(): Boolean = IntentUtils.isMarshmallowOrNewer


    fun isPermissionGranted(permission: String?): Boolean {
        return if (canRequestPermissions() && runtimePermissions) {
            // Under runtime checks a null permission counts as not granted; without them even null
            // counts as granted.
            permission?.let { getApplication().checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED } ?: false
        } else return true
    }


    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int = 125) {
        val deniedPermissions = getDeniedPermissions(permissions)

        if (canRequestPermissions()) {
            if (runtimePermissions) {
                // Unlike the Fragment overload, a request code outside 0..127 here silently does
                // nothing.
                if (!deniedPermissions.isEmpty() && isValidRequestCode(requestCode))
                    activity.requestPermissions(deniedPermissions, requestCode)
            }
        }
    }


    fun requestPermissions(fragment: Fragment, permissions: Array<String>, requestCode: Int = 125) {
        val deniedPermissions = getDeniedPermissions(permissions)

        if (canRequestPermissions() && runtimePermissions && !deniedPermissions.isEmpty()
                && isValidRequestCode(requestCode)) {
            fragment.requestPermissions(deniedPermissions, requestCode)
        } else if (canRequestPermissions() && runtimePermissions && !deniedPermissions.isEmpty()) {
            openAppSettings(fragment.activity, requestCode)
        }
    }


    fun shouldShowRationale(activity: Activity, permission: String): Boolean {
        return canRequestPermissions() && runtimePermissions
                && activity.shouldShowRequestPermissionRationale(permission)
    }


    fun shouldShowRationale(fragment: Fragment, permission: String): Boolean {
        return canRequestPermissions() && runtimePermissions
                && fragment.shouldShowRequestPermissionRationale(permission)
    }


    /**
     * Arrays of different lengths count as not requested, even if the permission appears in them.
     */
    fun wasPermissionRequested(permission: String, permissions: Array<String>, results: IntArray): Boolean {
        return hasMatchingResults(results, permissions)
                && permissions.contains(permission)
    }


    fun wasPermissionGranted(permission: String, permissions: Array<String>, results: IntArray): Boolean {
        if (!hasMatchingResults(results, permissions)) return false
        val index = permissions.indexOf(permission)
        // indexOf finds only the first occurrence and returns -1 when absent, so a missing
        // permission gives false.
        return (index >= 0 && results[index] == PackageManager.PERMISSION_GRANTED)
    }


    private fun hasMatchingResults(results: IntArray, permissions: Array<String>) =
            permissions.size == results.size


    private fun isValidRequestCode(requestCode: Int) = requestCode in 0..127


    fun openAppSettings(activity: Activity?, requestCode: Int = 125) {
        activity?.let {
            // The package URI points at this app's own details screen in system settings.
            val intent = buildPackageIntent(it, Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
            }
            it.startActivityForResult(intent, requestCode)
        }
    }


    private fun buildPackageIntent(activity: Activity, action: String) =
        Intent(action, Uri.parse("package:${activity.packageName}"))


    fun arePermissionsGranted(activity: Activity, permissions: Array<Permission>): Boolean =
        arePermissionsGranted(activity, permissions.map { it.perm }.toTypedArray())


    /**
     * A permission passes if it is granted or if a rationale should be shown; the result is false
     * only when some permission is neither.
     */
    fun arePermissionsGranted(activity: Activity, permissions: Array<String>): Boolean =
        !permissions.any {!(isPermissionGranted(it) || shouldShowRationale(activity, it)) }


    fun getDeniedPermissions(permissions: Array<Permission>): Array<String> =
            getDeniedPermissions(permissions.map { it.perm }.toTypedArray())


    /**
     * Keeps the input order, and an empty input gives an empty array.
     */
    fun getDeniedPermissions(permissions: Array<String>): Array<String> =
        permissions.filter { !isPermissionGranted(it) }.toTypedArray()


    fun allPermissionsGranted(permissionTypes: Array<Permission>): Boolean =
        permissionTypes.all { isPermissionGranted(it.perm) }


    private fun getApplication(): Application = AppHolder.application
}
