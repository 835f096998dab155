/*
 * Base for per-view caches: entries live in a map keyed by the string form of a view's hashCode,
 * put, releaseView and removeView turn a view into that key, and each subclass's release decides
 * how to stop its item before removing it.
 */
package com.zalretro.passenger.util.animation.cache

import android.view.View

abstract class ViewKeyedCache<T : Any> {

    private val items = HashMap<String, T>()

    /**
     * A null view gives the key "null".
     */
    protected fun keyOf(view: View?): String = view?.hashCode().toString()

    fun hasKey(key: String?): Boolean = items.containsKey(key)

    fun put(view: View?, item: T?) {
        store(keyOf(view), item)
    }

    /**
     * Null keys or items are dropped silently, so the map never holds null and get on a missing
     * key returns null.
     */
    fun store(key: String?, item: T?) {
        if (item != null && key != null) {
            items[key] = item
        }
    }

    fun releaseView(view: View?) {
        release(keyOf(view))
    }

    abstract fun release(key: String?)

    operator fun get(key: String?): T? = items[key]

    fun removeView(view: View?) {
        remove(keyOf(view))
    }

    fun remove(key: String?) {
        items.remove(key)
    }
}
