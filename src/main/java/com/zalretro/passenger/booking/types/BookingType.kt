/*
 * Booking timing values, read from JSON by Gson and exposed as prefixed names of the BOOKING kind.
 */
package com.zalretro.passenger.booking.types

import com.google.gson.annotations.SerializedName

enum class BookingType(val innerName: String) : TypedName {
    @SerializedName("now")
    NOW("now"),

    @SerializedName("future")
    FUTURE("future");

    override fun toName(): String {
        // For example, FUTURE gives "booking_types/future".
        return "booking_types/$innerName"
    }

    override val innerType: TypeKind
        get() = TypeKind.BOOKING
}
