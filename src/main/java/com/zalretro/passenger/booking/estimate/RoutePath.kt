/*
 * Extends Ride with an optional polyline string and parcels it after the fields that Ride itself
 * writes.
 */
package com.zalretro.passenger.booking.estimate

import android.os.Parcel
import android.os.Parcelable

class RoutePath : Ride, Parcelable {

    // -------------------------------------------------------------------------
    // Variables
    // -------------------------------------------------------------------------
    var polyline: String? = null

    // -------------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------------

    fun hasPolyline(): Boolean {
        // Null and empty polylines both count as absent.
        return (polyline?.length ?: 0) > 0
    }

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    constructor() : super()

    // -------------------------------------------------------------------------
    // Parcelable implementation
    // -------------------------------------------------------------------------

    override fun describeContents() = 0

    /**
     * The superclass writes first, matching the parcel constructor, so super(parcel) reads Ride's
     * fields before the polyline is read.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel?.writeString(polyline)
    }

    private constructor(parcel: Parcel) : super(parcel) {
        polyline = parcel.readString()
    }

    companion object {
        @JvmField
        @Suppress("UNUSED")
        val CREATOR: Parcelable.Creator<RoutePath> = object : Parcelable.Creator<RoutePath> {

            // Goes through the private constructor so both Ride's fields and the polyline are
            // restored as a RoutePath.
            override fun createFromParcel(parcel: Parcel): RoutePath {
                return RoutePath(parcel)
            }

            override fun newArray(size: Int): Array<RoutePath?> {
                return arrayOfNulls(size)
            }

        }
    }
}
