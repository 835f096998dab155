package com.zalretro.common.util

import android.content.Context
import android.util.SparseArray
import java.lang.ref.WeakReference

/**
 * Helper class for storing WeakReferences to Context instances, keyed by their hash code.
 */
object ContextCache {

    /**
     * Keys are Context.hashCode() values, so a different context with the same hash code replaces
     * the earlier entry.
     */
    private val contextCache = SparseArray<WeakReference<Context>>()


    /**
     * @param context the context to register in the cache.
     * @return `true` if the reference was added to the cache, `false` if it was already registered.
     */
    fun registerContext(context: Context): Boolean {
        val key = context.hashCode()
        val reference = contextCache.get(key)
        return if (reference != null) {
            val cached = reference.get()
            // This compares identity, not equals. A cleared reference, or another context with a
            // colliding hash, counts as not registered and is overwritten.
            if (cached != null && cached === context) {
                false
            } else {
                contextCache.remove(key) // was not same
                putContext(key, context)
            }
        } else {
            putContext(key, context)
        }
    }

    private fun putContext(key: Int, context: Context): Boolean {
        contextCache.put(key, WeakReference(context))
        return true
    }


    /**
     * @param context the context to remove from the cache.
     */
    fun unregisterContext(context: Context?) {
        context?.let { contextCache.remove(context.hashCode()) }
    }

}
