/*
 * Holds one stop's address, an optional extra address part, a load state and a map position, and
 * can be written to and restored from a Parcel. The extra part survives only while the address
 * stays the same, because setAddress drops it whenever the new value differs. For that reason
 * setAddressFromPPL sets the address first and the part second. The geocode property converts to
 * and from Geocode through ViewUtils and ignores the extra part.
 */
package com.zalretro.passenger.ride.model

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.model.Geocode
import com.zalretro.common.util.ParcelHelper
import com.zalretro.common.util.ViewUtils

class Place() : Parcelable {

    private var address: String? = null
    private var partAddress: String? = null
    var state: LoadState = LoadState.ADDRESS
    var location: LatLng? = null

    /**
     * Reads fields in the same order writeToParcel writes them, and a null state string leaves
     * ADDRESS in place. The address goes through setAddress before partAddress is read, so the
     * restored part is not wiped.
     */
    private constructor(parcel: Parcel) : this() {
        location = ParcelHelper.readParcelable(parcel, LatLng.CREATOR)
        val loadState = parcel.readString()
        if (loadState != null) {
            state = LoadState.valueOf(loadState)
        }
        setAddress(parcel.readString())
        partAddress = parcel.readString()
    }

    fun getAddress(): String? {
        return address
    }

    fun setAddress(value: String?) {
        // Setting "A" when the address is already "A" keeps partAddress, while setting "B" clears
        // it.
        if (address != value) {
            partAddress = null
        }
        address = value
    }

    fun setAddressFromPPL(value: String?, partAddress: String?) {
        setAddress(value)
        this.partAddress = partAddress
    }

    /**
     * Joins the two parts with no separator, so "Main St" and " Gate 2" give "Main St Gate 2".
     * Either part alone is returned unchanged.
     */
    fun getFullAddress(): String? {
        return if (this.address != null && this.partAddress != null) {
            this.address + this.partAddress
        } else if (this.address != null) {
            this.address
        } else if (this.partAddress != null) {
            this.partAddress
        } else {
            null
        }
    }

    fun isFromPPL(): Boolean {
        return partAddress != null
    }

    val isNotEmpty: Boolean
        get() = address != null && location != null

    /**
     * The getter builds a new Geocode on every read, so edits to the returned object do not change
     * this Place.
     */
    var geocode: Geocode
        get() {
            val geocode = Geocode(address)
            geocode.location = ViewUtils.toGeoPoint(location)
            return geocode
        }
        set(value) {
            location = ViewUtils.toLatLng(value)
            setAddress(value.address)
        }

    /**
     * partAddress is cleared here only if the address was non-null, since setAddress drops it only
     * when the value changes.
     */
    fun clear() {
        state = LoadState.ADDRESS
        location = null
        setAddress(null)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(location, 1)
        dest.writeString(state.name)
        dest.writeString(address)
        dest.writeString(partAddress)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Place> {
            override fun createFromParcel(parcel: Parcel) = Place(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Place?>(size)
        }

    }

}
