/*
 * Base for parcelable trips: keeps the "_id" id, set only by subclasses, which give pickup and
 * dropoff per passenger.
 */
package com.zalretro.passenger.booking

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Geocode
import com.zalretro.common.model.User2

abstract class Trip(): Parcelable {
    @SerializedName("_id")
    var id: String? = null
        protected set

    abstract fun getPickup(passenger: User2?): Geocode?

    abstract fun getDropoff(passenger: User2?): Geocode?
}
