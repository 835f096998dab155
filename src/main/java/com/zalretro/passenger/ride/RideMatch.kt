package com.zalretro.passenger.ride

import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.User2
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.model2.PassengerBase

class RideMatch : PassengerBase(User2.UserType.MATCH) {

    @SerializedName("passenger_id") var passengerId: String? = null

    @SerializedName("state") var state: MatchState? = null


    @SerializedName("estimated")
    var estimates: Ride.RideEstimates? = null
        get() {
            if (field == null) {
                field = Ride.RideEstimates()
            }
            return field
        }

    // The getter never gives null, so the check is on what the server sent in it
    fun hasEstimates(): Boolean {
        return estimates?.classicEstimate != null || estimates?.poolEstimate != null
    }

    override fun getNumberOfPoolRides(): Int = mNumberOfPoolRides

    @SerializedName("pool_rides_taken")
    private var mNumberOfPoolRides: Int = 0

    val isDeleted: Boolean
        get() = state == MatchState.DELETED



    enum class MatchState {
        @SerializedName("idle") IDLE,
        @SerializedName("considering_offer") CONSIDERING_OFFER,
        @SerializedName("deleted") DELETED
    }

    /****** OVERRIDDEN METHODS
     */

    override fun equals(obj: Any?): Boolean {
        return obj != null &&
                (passengerId != null && (obj as? RideMatch)?.passengerId == passengerId || super.equals(obj))
    }

    // Matches are equal by passenger id or by id, so only what every match shares goes into the hash
    override fun hashCode(): Int = userType.hashCode()
}
