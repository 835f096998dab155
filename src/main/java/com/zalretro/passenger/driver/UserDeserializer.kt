/*
 * Picks the concrete User2 subtype from the "user_type" field. DRIVER yields Driver, any other or
 * unreadable type yields Passenger, and JSON that is not an object yields null.
 */
package com.zalretro.passenger.driver

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.zalretro.common.model.User2
import com.zalretro.passenger.model2.Driver
import com.zalretro.passenger.model2.Passenger
import java.lang.reflect.Type

class UserDeserializer : JsonDeserializer<User2> {

    companion object {
        private const val KEY_USER_TYPE = "user_type"
    }

    /**
     * This subclass captures User2.UserType as a reflective Type for the context call.
     */
    private class UserTypeToken : TypeToken<User2.UserType>()

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): User2? {
        if (json?.isJsonObject == true) {
            val jsObj = json.asJsonObject

            val jsonElement = jsObj[KEY_USER_TYPE]
            val userTypeDeserialized = context?.deserialize<User2.UserType>(jsonElement, UserTypeToken().type)
            userTypeDeserialized?.let { userType ->
                when (userType) {
                    // The adapter is registered for User2 only, so deserializing as Driver or
                    // Passenger uses Gson's default mapping and does not come back here.
                    User2.UserType.DRIVER -> return context?.deserialize<Driver>(jsObj, Driver::class.java)
                    else -> return context?.deserialize<Passenger>(jsObj, Passenger::class.java)
                }
            }
            // Reached when user_type is missing or cannot be read as a UserType.
            return context?.deserialize<Passenger>(jsObj, Passenger::class.java)
        }
        return null
    }
}
