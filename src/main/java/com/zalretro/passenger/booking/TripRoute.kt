/*
 * A Trip with one pickup and one dropoff shared by every passenger, since both getters ignore
 * their argument. The points come from Gson's "pickup" and "dropoff" keys or from a parcel holding
 * the id followed by the two Geocodes.
 */
package com.zalretro.passenger.booking

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Geocode
import com.zalretro.common.model.User2
import com.zalretro.common.util.ParcelHelper.readParcelable

@Suppress("unused")
class TripRoute : Trip, Parcelable {
    @SerializedName("pickup")
    private var mPickup: Geocode? = null

    @SerializedName("dropoff")
    private var mDropoff: Geocode? = null

    constructor() : super()

    /**
     * Must match writeToParcel's order of id, pickup, dropoff; each point is rebuilt through
     * Geocode.CREATOR.
     */
    private constructor(`in`: Parcel) : this() {
        id = `in`.readString()
        mPickup = readParcelable(`in`, Geocode.CREATOR)
        mDropoff = readParcelable(`in`, Geocode.CREATOR)
    }

    override fun getPickup(passenger: User2?): Geocode? {
        return mPickup
    }

    override fun getDropoff(passenger: User2?): Geocode? {
        return mDropoff
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * With a null dest nothing is written; a null pickup or dropoff is still written, as
     * writeParcelable records a null marker for it.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(id)
        dest?.writeParcelable(mPickup, flags)
        dest?.writeParcelable(mDropoff, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TripRoute?> =
            object : Parcelable.Creator<TripRoute?> {
                override fun createFromParcel(`in`: Parcel): TripRoute? {
                    return TripRoute(`in`)
                }

                override fun newArray(size: Int): Array<TripRoute?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
