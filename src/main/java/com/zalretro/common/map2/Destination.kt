/*
 * Defines a destination as an address, a geopoint, place details, a nearest flag and an optional
 * group, filled by Gson through the serialized names or restored from a Parcel. Setters are
 * private, so values come only from deserialization or the parcel constructor. The parcel
 * constructor must read fields in the same order that writeToParcel writes them.
 */
package com.zalretro.common.map2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Geopoint
import com.zalretro.common.util.ParcelHelper

class Destination: Parcelable {

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<Destination> {
            override fun createFromParcel(p0: Parcel): Destination {
                return Destination(p0)
            }

            override fun newArray(p0: Int): Array<Destination?> {
                return arrayOfNulls(p0)
            }
        }
    }

    @SerializedName("address")
    var address:  String = ""
        private set

    @SerializedName("point")
    var point:    Geopoint = Geopoint(0.0, 0.0)
        private set

    @SerializedName("place")
    var place:    PlaceInfo = PlaceInfo()
        private set

    @SerializedName("nearest")
    var isNearest: Boolean = false
        private set

    @SerializedName("group")
    var group:    String? = null
        private set

    constructor(): super()

    /**
     * Reads in the exact order writeToParcel writes: the nearest flag, address, group, point, then
     * place; changing either side alone shifts every later field.
     */
    private constructor(parcelIn: Parcel): this() {
        isNearest = ParcelHelper.readBoolean(parcelIn)

        address   = parcelIn.readString()
        group     = parcelIn.readString()

        // If the helper yields null, a fresh zero geopoint or empty PlaceInfo is used, so point
        // and place stay non-null.
        point     = ParcelHelper.readParcelable(parcelIn, Geopoint.CREATOR, point)  ?: Geopoint(0.0, 0.0)
        place     = ParcelHelper.readParcelable(parcelIn, PlaceInfo.CREATOR, place) ?: PlaceInfo()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel?, i: Int) {
        // A null parcel writes nothing, so nothing is written for this destination.
        if (parcel != null) {
            ParcelHelper.writeBoolean(parcel, isNearest)

            parcel.writeString(address)
            parcel.writeString(group)

            parcel.writeParcelable(point,    i)
            parcel.writeParcelable(place,    i)
        }
    }
}
