/*
 * Builds a string-keyed bitmap LruCache whose capacity is a fraction of the VM's maximum heap,
 * counted in kilobytes; createBitmapCache sizes it and the private subclass charges each entry in
 * that same unit.
 */
package com.zalretro.passenger.util

import android.graphics.Bitmap
import android.util.LruCache
import kotlin.math.max
import kotlin.math.min

object BitmapCache {

    fun createBitmapCache(percentage: Float): LruCache<String, Bitmap> {

        return createLruCache(calculateCacheSize(percentage))
    }

    private fun calculateCacheSize(percentage: Float): Int {
        // Limits the fraction to 0..0.5: 0.25 of a 262144 KB heap gives 65536 KB, while 0.8 is
        // treated as 0.5.
        val clampedPercentage = max(0.0f, min(0.5f, percentage))
        val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        return (clampedPercentage * maxMemory).toInt()
    }

    private fun createLruCache(cacheSize: Int): LruCache<String, Bitmap> {
        return SizedBitmapLruCache(cacheSize)
    }

    private class SizedBitmapLruCache(cacheSize: Int) : LruCache<String, Bitmap>(cacheSize) {
        override fun sizeOf(key: String, value: Bitmap): Int {
            return sizeOfBitmap(key, value)
        }

        protected fun sizeOfBitmap(key: String, value: Bitmap): Int {
            // The cache size will be measured in kilobytes rather than
            // number of items.
            return value.byteCount / 1024
        }
    }

}
