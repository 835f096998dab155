/*
 * Holds an address with an optional coordinate and date, mapped from JSON by Gson field names and
 * passed between Android components as a Parcelable. The parcel holds address, location and date
 * in that order, and the private constructor reads them back in the same order. Equality and
 * hashing use only address and location, so two geocodes that differ only by date are equal.
 */
package com.zalretro.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.common.util.ParcelHelper
import com.zalretro.common.util.TextUtils2
import java.util.Date

class Geocode constructor() : Parcelable {
    @SerializedName("address")
    var address: String? =null
        private set

    @SerializedName("location")
    var location: Geopoint? =null

    @SerializedName("date")
    var date: Date? =null
        private set

    constructor(address: String?) : this() {
        this.address = address
    }

    val formattedAddress: String?
        get() = TextUtils2.stripAfterComma(address)

    /**
     * Needs a non-empty address and a location with both coordinates non-zero; for example, an
     * address with location (0.0, 34.7) is not valid.
     */
    fun hasValidLocation(): Boolean =
        address?.isNotEmpty() == true && location?.hasCoordinates() == true

    override fun toString(): String {
        return "Address: $address / Location: $location"
    }

    override fun hashCode(): Int {
        var result: Int = (address?.hashCode() ?: 0)
        result = 31 * result + (location?.hashCode() ?: 0)

        return result
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            // Comparing exact classes means a subclass instance never equals a Geocode.
            other?.javaClass != javaClass -> return false
            else -> {
                return when {
                    (other as Geocode).address != address -> false
                    else -> other.location == location
                }
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(address)
        dest.writeParcelable(location, flags)
        dest.writeSerializable(date)
    }

    override fun describeContents(): Int {
        return 0
    }

    private constructor(parcel: Parcel) : this() {
        address = parcel.readString()
        location = ParcelHelper.readParcelable(parcel, Geopoint.CREATOR)
        // A null date is written as a null serializable and read back as null, leaving date unset.
        val serializable = parcel.readSerializable()
        if (null!=serializable)
        date = serializable as Date
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Geocode?> = object : Parcelable.Creator<Geocode?> {
            override fun createFromParcel(parcel: Parcel): Geocode? {
                return Geocode(parcel)
            }

            override fun newArray(size: Int): Array<Geocode?> {
                return arrayOfNulls(size)
            }
        }
    }
}
