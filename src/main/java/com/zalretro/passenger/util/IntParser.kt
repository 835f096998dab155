package com.zalretro.passenger.util

/**
 * Reads whole numbers from texts such as push notification fields; anything else gives 0.
 */
object IntParser {

    fun parse(value: String?): Int = value?.trim()?.toIntOrNull() ?: 0
}
