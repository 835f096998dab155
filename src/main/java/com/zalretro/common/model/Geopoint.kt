/*
 * Holds a latitude and longitude pair, mapped from JSON by Gson and passed as a Parcelable. Two
 * points are equal when both doubles match. Only the constructors and parcel reading set the
 * coordinates.
 */
package com.zalretro.common.model

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Geopoint(latitude: Double, longitude: Double) : Parcelable {
    @SerializedName("latitude")
    var latitude: Double = latitude
        private set

    @SerializedName("longitude")
    var longitude: Double = longitude
        private set

    constructor(location: Location) : this(location.latitude, location.longitude)

    /**
     * A zero in either coordinate counts as missing, so a real point such as (0.0, 10.0) on the
     * equator reports false.
     */
    fun hasCoordinates(): Boolean =
        0.0 != latitude && 0.0 != longitude

    override fun toString(): String {
        return "Lat,Lng: [$latitude, $longitude]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as Geopoint

        if (latitude != other.latitude) return false
        if (longitude != other.longitude) return false

        return true
    }

    override fun hashCode(): Int { var result = latitude.hashCode()
        result = 31 * result + longitude.hashCode()

        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Starts at (0.0, 0.0) and then takes both doubles from the parcel, latitude first, matching
     * writeToParcel.
     */
    private constructor(parcel: Parcel) : this(0.0,0.0) {
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Geopoint?> = object : Parcelable.Creator<Geopoint?> {
            override fun createFromParcel(parcel: Parcel): Geopoint? {
                return Geopoint(parcel)
            }

            override fun newArray(size: Int): Array<Geopoint?> {
                return arrayOfNulls(size)
            }
        }
    }
}
