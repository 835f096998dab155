/*
 * A journey record read from JSON by Gson and passed between Android components as a Parcelable.
 * The private Parcel constructor must read the fields in exactly the order writeToParcel writes
 * them. CREATOR is what Android calls to rebuild an instance.
 */
package com.zalretro.passenger.journey

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.common.util.ParcelHelper
import java.util.BitSet
import java.util.Date

class Journey() : Parcelable {
    @SerializedName("_id")
    var id: String? = null
        private set

    @SerializedName("driver_lookup")
    var driverLookup: PassengerGroups? = null
        private set

    @SerializedName("departure_time")
    var departureTime: Date? = null
        private set

    @SerializedName("updated")
    var updated: Date? = null
        private set

    @SerializedName("created")
    var created: Date? = null
        private set

    @SerializedName("timezone")
    var timeZone: String? = null
        private set

    /**
     * Order is id, driverLookup, departure, updated, created, timeZone; changing either side alone
     * misreads every later field.
     */
    private constructor(source: Parcel) : this() {
        id = source.readString()
        driverLookup = ParcelHelper.readParcelable(source, PassengerGroups.CREATOR)
        // A null or non-Date value read here leaves the field null.
        this.departureTime = source.readSerializable() as? Date
        this.updated = source.readSerializable() as? Date
        this.created = source.readSerializable() as? Date
        this.timeZone = source.readString()
    }

    /**
     * A null dest writes nothing.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(id)
        dest?.writeParcelable(driverLookup, flags)
        dest?.writeSerializable(departureTime)
        dest?.writeSerializable(updated)
        dest?.writeSerializable(created)
        dest?.writeString(timeZone)
    }

    override fun describeContents() = 0

    companion object {
        private val ZERO = BitSet(0)

        @JvmField
        val CREATOR: Parcelable.Creator<Journey> = object : Parcelable.Creator<Journey> {
            override fun createFromParcel(source: Parcel): Journey =
                    Journey(source)

            override fun newArray(size: Int): Array<Journey?> =
                    arrayOfNulls(size)
        }
    }
}
