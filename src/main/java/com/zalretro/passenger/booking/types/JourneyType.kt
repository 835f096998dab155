/*
 * Journey kinds whose toName gives feature keys such as journey_types/classic; innerType groups
 * them, so permission checks swap one for another.
 */
package com.zalretro.passenger.booking.types

import com.google.gson.annotations.SerializedName

enum class JourneyType(val innerName: String) : TypedName {
    @SerializedName("classic")
    CLASSIC("classic"),

    @SerializedName("pool")
    POOL("pool");

    override val innerType: TypeKind
        get() = TypeKind.JOURNEY

    override fun toName(): String {
        return "journey_types/$innerName"
    }
}
