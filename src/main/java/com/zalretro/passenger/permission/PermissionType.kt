package com.zalretro.passenger.permission

import android.content.Context
import com.zalretro.common.model.Permission
import com.zalretro.passenger.util.StringResolver
import fr.airweb.lestaxisbleus.R

/**
 * Enumeration des différentes permissions dont l'application à besoin.
 */
enum class PermissionType(val permissionName: Int, val rationale: Int, val iconDeny: Int, val iconGranted: Int,
                          /** Le Permission associé. */
                          val type: Permission) {

        /** La permission sur la caméra. */
        CAMERA(R.string.missing_perms_camera_title, R.string.missing_perms_camera_rationale, R.drawable.icon_perm_camera_grey, R.drawable.icon_perm_camera_blue, Permission.CAMERA),

        /** La permission sur la localisation. */
        LOCATION(R.string.missing_perms_location_title, R.string.missing_perms_location_rationale, R.drawable.icon_perm_location_grey, R.drawable.icon_perm_location_blue, Permission.LOCATION),

        /** La permission sur le stockage. */
        STORAGE(R.string.missing_perms_storage_title, R.string.missing_perms_storage_rationale, R.drawable.icon_perm_storage_grey, R.drawable.icon_perm_storage_blue, Permission.STORAGE),

        /** La permission sur le téléphone. */
        PHONE(R.string.missing_perms_phone_title, R.string.missing_perms_phone_rationale, R.drawable.icon_perm_phone_grey, R.drawable.icon_perm_phone_blue, Permission.PHONE);

        /**
         * Resolves the title string resource. Returns an empty string instead of null when the
         * resolver finds nothing.
         */
        fun getName(context: Context): String {
                return StringResolver.resolve(context, permissionName) ?: ""
        }

        /**
         * Same fallback as getName: an empty string when the rationale resource does not resolve.
         */
        fun getRationale(context: Context): String {
                return StringResolver.resolve(context, rationale) ?: ""
        }
}
