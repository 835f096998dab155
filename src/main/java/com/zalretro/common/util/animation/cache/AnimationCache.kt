/*
 * Base for per-view caches: a string key derived from the view maps to a value, and each subclass
 * defines in cancel how a stored value is stopped.
 */
package com.zalretro.common.util.animation.cache

import android.view.View

abstract class AnimationCache<T> {

    private val cache = HashMap<String, T>()

    /**
     * Gives subclasses the same map to insert into, since this class has no put of its own.
     */
    protected val entries: HashMap<String, T>
        get() = cache

    // Entries are keyed by the view's hash code; a null view maps to "null".
    protected fun keyFor(view: View?): String {
        return view?.hashCode().toString()
    }

    fun hasView(view: View?): Boolean {
        return containsKey(keyFor(view))
    }

    fun containsKey(key: String): Boolean {
        return cache.containsKey(key)
    }

    fun cancelView(view: View?) {
        cancel(keyFor(view))
    }

    abstract fun cancel(key: String?)

    fun get(key: String): T? {
        return cache[key]
    }

    fun removeView(view: View?) {
        remove(keyFor(view))
    }

    fun remove(key: String) {
        cache.remove(key)
    }
}
