/*
 * Holds the currency code and feature information of a partner area. Gson parses it, and it is
 * parcelled as the currency string followed by the nested AreaFeatures object.
 */
package com.zalretro.passenger.model.partner

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.common.util.ParcelHelper
import com.zalretro.passenger.model.AreaFeatures

class PartnerArea : Parcelable {

    @SerializedName("currency_code")
    var currencyCode: String? = null
        private set

    @SerializedName("features")
    var featureInfo: AreaFeatures? = null
        private set

    constructor()

    /**
     * Reads the currency first, then the features through AreaFeatures.CREATOR, which matches the
     * write order in writeToParcel. A null currency round-trips as null.
     */
    private constructor(parcel: Parcel) : this() {
        currencyCode = parcel.readString()
        featureInfo = ParcelHelper.readParcelable(parcel, AreaFeatures.CREATOR)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(currencyCode)
        dest.writeParcelable(featureInfo, flags)
    }

    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PartnerArea> = object : Parcelable.Creator<PartnerArea> {

            override fun createFromParcel(parcel: Parcel) = PartnerArea(parcel)

            override fun newArray(size: Int): Array<PartnerArea?> = arrayOfNulls(size)
        }
    }
}
