/*
 * Place suggestion filled by Gson, whose display text is its description; the subtype defaults to
 * null.
 */
package com.zalretro.passenger.address

import com.google.gson.annotations.SerializedName

open class PlacePrediction @JvmOverloads constructor(override val subType: AddressItem.AddressSubType? = null) : AddressItem {

    @SerializedName("description")
    var description: String? = null
        /**
         * The setters are private, so these fields are only filled by deserialization.
         */
        private set

    @SerializedName("place_id")
    var placeId: String? = null
        private set

    override val addressImpl: String?
        get() = description
}
