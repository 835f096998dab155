/*
 * Represents a booked ride as a list of passenger groups, each a Journey, plus the id kept by
 * Trip. A passenger's pickup and dropoff come from the first group listing that passenger's id.
 * The first group is the active one, and more than one group makes the ride SPLYT rather than
 * CLASSIC. The parcel holds the id followed by the group list, and the private constructor reads
 * them back in that order.
 */
package com.zalretro.passenger.booking

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Geocode
import com.zalretro.common.model.User2
import com.zalretro.passenger.model.RideType
import com.zalretro.passenger.booking.estimate.Journey

class RideBooking : Trip, Parcelable {
    @SerializedName("passenger_groups")
    private var passengerGroups: ArrayList<Journey> = ArrayList()

    constructor() : super()

    /**
     * Reads in the order writeToParcel writes: id first, then the typed list rebuilt through
     * Journey.CREATOR.
     */
    private constructor(`in`: Parcel) : this() {
        id = `in`.readString()
        passengerGroups = ArrayList()
        `in`.readTypedList(passengerGroups, Journey.CREATOR)
    }

    val activeGroup: Journey? get() {
        if (passengerGroups.isEmpty()) return null

        return passengerGroups[0]
    }

    /**
     * A null id returns null without scanning, and a group whose passengers list is null never
     * matches.
     */
    fun getPassengerGroupWithPassengerId(id: String?): Journey? {
        if (id != null) {
            for (group in passengerGroups) {
                // the first group that contains a passenger with this id
                val matches = group.passengers?.filter { id == it.passenger?.id }
                if (!matches.isNullOrEmpty()) return group
            }
        }
        return null
    }

    @Suppress("unused")
    fun getRideType(): RideType =
        if (passengerGroups.size > 1) RideType.SPLYT else RideType.CLASSIC

    override fun getPickup(passenger: User2?): Geocode? {
        return getPassengerGroupWithPassengerId(passenger?.id)?.pickup
    }

    @Suppress("unused")
    override fun getDropoff(passenger: User2?): Geocode? {
        return getPassengerGroupWithPassengerId(passenger?.id)?.dropoff
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(id)
        dest?.writeTypedList(passengerGroups)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RideBooking?> =
            object : Parcelable.Creator<RideBooking?> {
                override fun createFromParcel(`in`: Parcel): RideBooking? {
                    return RideBooking(`in`)
                }

                override fun newArray(size: Int): Array<RideBooking?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
