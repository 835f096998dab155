/*
 * Vehicle categories that Gson reads from JSON, each giving a "car_types/"-prefixed name of the
 * CAR kind and a drawable resource for its icon.
 */
package com.zalretro.passenger.booking.types

import com.google.gson.annotations.SerializedName
import fr.airweb.lestaxisbleus.R

enum class CarType(val innerName: String) : TypedName {
    @SerializedName("standard")
    STANDARD("standard"),

    /**
     * Gson maps both "van" and "xl" to VAN when reading, while writing uses "van".
     */
    @SerializedName("van", alternate = ["xl"])
    VAN("van"),

    @SerializedName("break")
    BREAK("break"),

    @SerializedName("wagon")
    WAGON("wagon"),

    @SerializedName("minivan")
    MINIVAN("minivan"),

    @SerializedName("monospace")
    MONOSPACE("monospace"),

    @SerializedName("vip")
    VIP("vip"),

    @SerializedName("eco")
    ECO("eco"),

    @SerializedName("medical")
    MEDICAL("medical");

    override fun toName(): String {
        // MEDICAL, for example, gives "car_types/medical".
        return "car_types/$innerName"
    }

    val icon: Int
        get() = when (this) {
            VAN -> R.drawable.icon_car_xl
            BREAK -> R.drawable.icon_car_break
            WAGON -> R.drawable.icon_car_break
            MINIVAN -> R.drawable.icon_car_monospace
            MONOSPACE -> R.drawable.icon_car_monospace
            VIP -> R.drawable.icon_car_vip
            else -> R.drawable.icon_car_berline
        }

    override val innerType: TypeKind
        get() = TypeKind.CAR
}
