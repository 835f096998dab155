/*
 * Holds a place title and instructions, filled by Gson or restored from a Parcel by reading the
 * two strings in the order writeToParcel writes them. Both default to empty strings, and the
 * setters are private.
 */
package com.zalretro.common.map2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PlaceInfo: Parcelable {

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<PlaceInfo> {
            override fun createFromParcel(p0: Parcel): PlaceInfo {
                return PlaceInfo(p0)
            }

            override fun newArray(p0: Int): Array<PlaceInfo?> {
                return arrayOfNulls(p0)
            }
        }
    }

    @SerializedName("title")
    var title:        String = ""
        private set

    @SerializedName("instructions")
    var instructions:  String = ""
        private set

    constructor(): super()

    private constructor(parcelIn: Parcel): this() {
        // Title is read before instructions to match writeToParcel.
        title        = parcelIn.readString()
        instructions  = parcelIn.readString()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel?, i: Int) {
        // With a null parcel both safe calls are skipped and nothing is written.
        parcel?.writeString(title)
        parcel?.writeString(instructions)
    }
}
