/*
 * Carries a name and description pair that Gson reads from the "name" and "description" keys and
 * that is parcelled as two strings. Either value may be null.
 */
package com.zalretro.passenger.model.partner

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.BitSet

class LocalizedText : Parcelable {

    @SerializedName("name")
    var name: String? = null
        private set

    @SerializedName("description")
    var description: String? = null
        private set

    constructor()

    /**
     * Reads in the order writeToParcel writes, name first and then description. If one side
     * changed its order, the two values would be swapped, and a null string read back stays null.
     */
    private constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        description = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(name)
        parcel?.writeString(description)
    }

    override fun describeContents() = 0

    companion object {

        private val ZERO = BitSet(0)

        @JvmField
        val CREATOR: Parcelable.Creator<LocalizedText> = object : Parcelable.Creator<LocalizedText> {

            override fun createFromParcel(parcel: Parcel) = LocalizedText(parcel)

            override fun newArray(size: Int): Array<LocalizedText?> = arrayOfNulls(size)
        }
    }
}
