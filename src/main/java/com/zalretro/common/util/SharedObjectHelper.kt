/*
 * Passes objects between components by putting them in ObjectStore and carrying only the returned
 * id in an Intent or Bundle under the key "shared_object_id". Readers look up that id to fetch the
 * object, and removeSharedObject drops it from the store. Storing and reading must use the same
 * key, and the object stays in the store until removeSharedObject is called.
 */
package com.zalretro.common.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalretro.common.util.store.ObjectStore

object SharedObjectHelper {

    fun putSharedObject(intent: Intent, item: Any): String {
        // Intent.getExtras returns a copy, so the id must be written back with putExtras after it
        // is added.
        var extras = intent.extras

        if (extras == null) {
            extras = Bundle()
        }

        val sharedObjectId = putSharedObjectIntoBundle(extras, item)
        intent.putExtras(extras)
        return sharedObjectId
    }

    fun putSharedObjectIntoBundle(bundle: Bundle, item: Any): String {
        val sharedObjectId = ObjectStore.putObject(item)
        bundle.putString("shared_object_id", sharedObjectId)
        return sharedObjectId
    }

    fun <T> getSharedObject(intent: Intent?): T? {
        return getSharedObjectFromBundle(intent?.extras)
    }

    /**
     * Returns null when the bundle or id is missing; the cast to T is unchecked, so a wrong T
     * fails only where the caller uses the value.
     */
    fun <T> getSharedObjectFromBundle(bundle: Bundle?): T? {
        var item: Any?         = null

        if (bundle != null) {
            val sharedObjectId = getSharedObjectId(bundle)

            if (sharedObjectId != null) {
                item = ObjectStore.getObject(sharedObjectId)
            }
        }

        return item as T
    }

    /**
     * Returns null when the bundle has no id, otherwise the result of removing from the store.
     */
    fun removeSharedObject(bundle: Bundle?): Unit? {
        val sharedObjectId = getSharedObjectId(bundle)

        return if (sharedObjectId != null) {
            ObjectStore.removeObject(sharedObjectId)
        } else {
            null
        }
    }

    fun getSharedObjectId(bundle: Bundle?): String? {
        return bundle?.getString("shared_object_id")
    }

    fun hasSharedObject(intent: Intent?): Boolean {
        return hasSharedObjectInBundle(intent?.extras)
    }

    /**
     * Checks only for the key; the object may already be gone from the store.
     */
    fun hasSharedObjectInBundle(bundle: Bundle?): Boolean {
        return bundle?.containsKey("shared_object_id") ?: false
    }

    fun <T> createIntentWithSharedObject(context: Context, clz: Class<T>, item: Any?): Intent {
        val intent = Intent(context, clz)

        // A null item gives a plain intent with no shared object id.
        if (item != null) {
            putSharedObject(intent, item)
        }

        return intent
    }
}
