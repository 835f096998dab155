/*
 * Rebuilds objects and hashes them by way of JSON produced by the application's shared Gson
 * instance, so the result follows whatever serialization rules that instance has.
 */
package com.zalretro.passenger.util

import com.google.gson.JsonElement
import com.zalretro.passenger.SplytApplication
import io.core.crypto.CryptoMethods

/**
 * Various helper functions for Gson JSON serialization and deserialization.
 */
object JsonUtils {
    /**
     * Copies a value through a Gson JSON tree into a new instance of cls. A null input gives null.
     */
    fun <T> convertViaJson(o: T?, cls: Class<T>): T? {
        return if (o != null) {
            val objAsJson: JsonElement = SplytApplication.gson.toJsonTree(o)
            SplytApplication.gson.fromJson(objAsJson, cls)
        } else {
            null
        }
    }

    /**
     * SHA-256 of the Gson JSON string, so objects that serialize to the same text hash the same.
     */
    fun toSha256Hash(other: Any): String {
        return CryptoMethods.generateSHA256String(SplytApplication.gson.toJson(other))
    }
}
