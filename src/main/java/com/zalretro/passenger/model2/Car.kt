/*
 * Gson-mapped car details exposed through read-only getters; plate_number maps to registration.
 */
package com.zalretro.passenger.model2

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Car : Serializable {

    fun getManufacturer(): String? {
        return this.manufacturer
    }

    fun getModel(): String? {
        return this.model
    }

    fun getRegistration(): String? {
        return this.registration
    }

    fun getColor(): String? {
        return this.color
    }

    /**
     * Missing parts become empty strings and trim drops the spare space: manufacturer "A" with a
     * null model gives "A", and both null give "".
     */
    fun getFullName(): String {
        val man = manufacturer ?: ""
        val mod = model ?: ""
        return "$man $mod".trim()
    }

    @SerializedName("model")
    private var model: String? = null

    @SerializedName("manufacturer")
    private var manufacturer: String? = null

    @SerializedName("plate_number")
    private var registration: String? = null

    @SerializedName("color")
    private var color: String? = null
}
