/*
 * Carries only a partner's display name and flags, a smaller counterpart that Partner can hold in
 * its transient partnerLight field. It is parcelled as the name string followed by the nested
 * PartnerFlags, and the constructor reads them back in that order.
 */
package com.zalretro.passenger.model.partner

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.common.util.ParcelHelper

class PartnerLight : Parcelable {

    @SerializedName("display_name")
    var displayName: String? = null
        private set

    @SerializedName("flags")
    var flags: PartnerFlags? = null
        private set

    constructor()

    private constructor(parcel: Parcel) : this() {
        displayName = parcel.readString()
        flags = ParcelHelper.readParcelable(parcel, PartnerFlags.CREATOR)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(displayName)
        // this.flags is the PartnerFlags property, while the bare flags is the write-flags integer
        // passed down to the nested object.
        dest.writeParcelable(this.flags, flags)
    }

    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PartnerLight> = object : Parcelable.Creator<PartnerLight> {

            override fun createFromParcel(parcel: Parcel) = PartnerLight(parcel)

            override fun newArray(size: Int): Array<PartnerLight?> = arrayOfNulls(size)
        }
    }
}
