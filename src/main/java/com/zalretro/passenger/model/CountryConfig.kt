/*
 * A country from the remote configuration, filled by Gson into three string fields and passed
 * between screens as a Parcelable. It adds the dial code shown with a plus sign and finds a flag
 * drawable by the country code.
 */
package com.zalretro.passenger.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.common.AppHolder
import java.util.Locale

/**
 * A country of the remote configuration: its name, ISO alpha-2 code and telephone dial code.
 */
class CountryConfig() : Parcelable {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("alpha2")
    var alpha2: String? = null

    @SerializedName("dial")
    var dial: String? = null

    /**
     * A null dial gives just "+"; dial "33" gives "+33".
     */
    val formattedDial: String
        get() = "+" + (dial ?: "")

    /** The flag drawable named `flag_<alpha2>`, or 0 when the app has none. */
    val countryFlagResourceId: Int
        get() = alpha2?.let {
            val context = AppHolder.application
            // Looked up by name at run time: alpha2 "FR" gives flag_fr, and getIdentifier returns
            // 0 when no such drawable exists.
            context.resources.getIdentifier("flag_" + it.lowercase(Locale.ROOT), "drawable", context.packageName)
        } ?: 0

    constructor(name: String?, alpha2: String?, dial: String?) : this() {
        this.name = name
        this.alpha2 = alpha2
        this.dial = dial
    }

    /**
     * Writes the fields in the order createFromParcel reads them back, so the two must stay in
     * step.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(alpha2)
        dest.writeString(dial)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CountryConfig> = object : Parcelable.Creator<CountryConfig> {
            // Reads name, alpha2 and dial in their written order through the three-argument
            // constructor.
            override fun createFromParcel(parcel: Parcel) =
                CountryConfig(parcel.readString(), parcel.readString(), parcel.readString())

            override fun newArray(size: Int): Array<CountryConfig?> = arrayOfNulls(size)
        }
    }
}
