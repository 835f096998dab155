/*
 * Pairs a cached value with the tag naming which animation produced it.
 */
package com.zalretro.common.util.animation.cache

class CacheEntry<T>(val id: String, val value: T)
