/*
 * Builds android.resource URIs from resource IDs and looks up resource IDs by name and type in the
 * context's own package.
 */
package com.zalretro.common.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

/**
 * Helper methods for obtaining resources from context.
 */
object ResourceHelper {

    fun getResourceUri(context: Context, resId: Int): Uri {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + context.resources.getResourcePackageName(resId)
                + '/' + context.resources.getResourceTypeName(resId)
                + '/' + context.resources.getResourceEntryName(resId))
    }


    fun getResourceId(context: Context?, name: String, type: String): Int {
        // Returns 0 both for a null context and for a name that is not found.
        return context?.resources?.getIdentifier(name, type, context.packageName) ?: 0
    }


    fun getDrawableId(context: Context?, name: String): Int {
        return getResourceId(context, name, "drawable")
    }
}
