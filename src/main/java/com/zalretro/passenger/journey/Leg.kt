/*
 * A pickup and dropoff pair of geocodes, mapped from JSON by Gson and carried through Parcels.
 * Pickup is always written and read before dropoff.
 */
package com.zalretro.passenger.journey

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Geocode
import com.zalretro.common.util.ParcelHelper

class Leg() : Parcelable {

    @SerializedName("pickup")
    var pickup: Geocode? = null
        private set

    @SerializedName("dropoff")
    var dropoff: Geocode? = null
        private set

    /**
     * Mirrors writeToParcel: pickup first, then dropoff.
     */
    private constructor(`in`: Parcel) : this() {
        pickup = ParcelHelper.readParcelable(`in`, Geocode.CREATOR)
        dropoff = ParcelHelper.readParcelable(`in`, Geocode.CREATOR)
    }

    /**
     * A null out writes nothing.
     */
    override fun writeToParcel(out: Parcel?, flags: Int) {
        out?.writeParcelable(pickup, flags)
        out?.writeParcelable(dropoff, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Leg> = object : Parcelable.Creator<Leg> {
            override fun createFromParcel(source: Parcel): Leg =
                    Leg(source)

            override fun newArray(size: Int): Array<Leg?> =
                    arrayOfNulls(size)
        }
    }
}
