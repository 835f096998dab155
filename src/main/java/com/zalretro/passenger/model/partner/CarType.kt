/*
 * Holds one car type that a partner offers. Gson fills it from the JSON keys in the annotations,
 * and it moves between Android components as a Parcelable. The Parcel constructor must read values
 * in the order writeToParcel writes them: type name, localized text, then the cancellation fee.
 */
package com.zalretro.passenger.model.partner

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.common.util.ParcelHelper
import com.zalretro.passenger.booking.types.CarType as BookingCarType
import java.util.BitSet

class CarType : Parcelable {

    @SerializedName("type")
    var type: BookingCarType? = null
        private set

    @SerializedName("i18n")
    var i18n: LocalizedText? = null
        private set

    @SerializedName("classic_cancellation_fee")
    var classicCancellationFee: Int = 0
        private set

    constructor()

    private constructor(parcel: Parcel) : this() {
        // The type travels as its name string. A null name leaves type null, and a name with no
        // matching constant makes valueOf throw.
        parcel.readString()?.let { type = BookingCarType.valueOf(it) }
        i18n = ParcelHelper.readParcelable(parcel, LocalizedText.CREATOR)
        classicCancellationFee = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(type?.name)
        parcel?.writeParcelable(i18n, flags)
        parcel?.writeInt(classicCancellationFee)
    }

    override fun describeContents() = 0

    companion object {

        private val ZERO = BitSet(0)

        @JvmField
        val CREATOR: Parcelable.Creator<CarType> = object : Parcelable.Creator<CarType> {

            override fun createFromParcel(parcel: Parcel) = CarType(parcel)

            override fun newArray(size: Int): Array<CarType?> = arrayOfNulls(size)
        }
    }
}
