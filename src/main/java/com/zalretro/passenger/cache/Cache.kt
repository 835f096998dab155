package com.zalretro.passenger.cache

interface Cache<T> {

    /**
     * Returns a cached instance of type T.
     * @return instance.
     */
    fun get(): T

    /**
     * Returns a cached instance of type T asynchronously.
     * @param callback invoked when the instance is retrieved.
     */
    fun getAsync(callback: ((T) -> Unit)? = null)

    /**
     * Updates an instance in the cache.
     * @param value value to be cached.
     */
    fun update(value: T?)

    /**
     * Removes an instance from the cache.
     */
    fun clear() {
        // By default clearing means update(null); whether that removes anything depends on how the
        // implementation's update treats null.
        update(null)
    }
}
