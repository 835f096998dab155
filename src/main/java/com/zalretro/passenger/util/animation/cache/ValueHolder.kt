package com.zalretro.passenger.util.animation.cache

/**
 * Holds a single value.
 */
class ValueHolder<T>(var value: T)
