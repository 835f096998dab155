/*
 * Wraps the passenger_groups list of legs and parcels it as a typed list of Leg.
 */
package com.zalretro.passenger.journey

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PassengerGroups() : Parcelable {
    @SerializedName("passenger_groups")
    var groups: List<Leg>? = null

    /**
     * A null groups written as a typed list reads back here as an empty list, not null.
     */
    private constructor(`in`: Parcel) : this() {
        val listOfCoordinate = ArrayList<Leg>()
        `in`.readTypedList(listOfCoordinate, Leg.CREATOR)
        groups = listOfCoordinate
    }

    override fun writeToParcel(out: Parcel?, flags: Int) {
        // Each Leg is flattened by its own writeToParcel, so Leg.CREATOR must read it back.
        out?.writeTypedList(groups)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PassengerGroups> = object : Parcelable.Creator<PassengerGroups> {
            override fun createFromParcel(source: Parcel): PassengerGroups =
                    PassengerGroups(source)

            override fun newArray(size: Int): Array<PassengerGroups?> =
                    arrayOfNulls(size)
        }
    }
}
