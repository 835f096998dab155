/*
 * Builds on PassengerGson and hides every field marked with FieldAnnotation from Gson in both
 * directions. Such fields are never written to JSON and never filled from it.
 */
package com.zalretro.passenger.driver

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.zalretro.network.a.FieldAnnotation

class SecureGson : PassengerGson() {

    override fun createGsonBuilder(): GsonBuilder {
        val gsonBuilder = super.createGsonBuilder()

        // One instance serves both directions, so reading and writing skip exactly the same
        // fields.
        gsonBuilder.addDeserializationExclusionStrategy(secureValueExclusionStrategy)
        gsonBuilder.addSerializationExclusionStrategy(secureValueExclusionStrategy)

        return gsonBuilder
    }

    private val secureValueExclusionStrategy = SecureValueExclusionStrategy()

    // Leaves out every field carrying the annotation, both when reading and when writing
    private class SecureValueExclusionStrategy : ExclusionStrategy {

        // No class is skipped as a whole; the decision is made per field.
        override fun shouldSkipClass(clazz: Class<*>): Boolean {
            return false
        }

        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return f.getAnnotation(FieldAnnotation::class.java) != null
        }
    }
}
