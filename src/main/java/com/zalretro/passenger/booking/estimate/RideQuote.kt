/*
 * Collects a ride request's pickup, dropoff, future time and ride type, and fetches and caches a
 * fare estimate for them through JourneyEstimateController. calculateJourneyEstimate starts a
 * request only when both locations are valid, throttling repeat calls and tracking an in-flight
 * flag. The listener callbacks then store the estimate, clear the flag and post an ErrorReceived
 * event on the EventBus. Changing either location runs clear(), which deactivates the active
 * request and drops the cached estimate, so an estimate is not kept for locations it was not
 * computed for. Gson skips the transient request state, and parcelling resets the loading flag.
 */
package com.zalretro.passenger.booking.estimate

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Geocode
import com.zalretro.common.util.ParcelHelper
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.ResponseErrorException
import com.zalretro.passenger.controller.journey2.JourneyEstimateController
import com.zalretro.passenger.controller.network.booking.calculations.JourneyEstimateRequest
import com.zalretro.passenger.config.ApiError
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.model.RideType
import de.greenrobot.event.EventBus

class RideQuote : Parcelable {

    // -------------------------------------------------------------------------
    // Variables
    // -------------------------------------------------------------------------

    private fun clear() {
        // Runs from both location setters, so any pickup or dropoff change also resets the
        // throttle timestamp to 0 and the next estimate request is not delayed.
        estimateCall?.deactivate()
        estimateCall = null
        loadingEstimate = false

        lastEstimateTime = 0

        estimate = null
        estimateReceiveError = false
    }

    /**
     * Assigning even the same value clears the estimate, because the setter does not compare old
     * and new values.
     */
    var pickup: Geocode? = null
        set(value) {
            field = value

            clear()
        }

    var dropoff: Geocode? = null
        set(value) {
            field = value

            clear()
        }

    var futureRideTime: Long = 0
    var type: RideType? = null
    @SerializedName("estimate")
    var estimate: Estimate? = null

    @Transient
    @get:JvmName("isEstimateReceiveError")
    var estimateReceiveError: Boolean = false
    @Transient
    private var lastEstimateTime: Long = 0
    @Transient
    private var loadingEstimate: Boolean = false
    @Transient
    private var estimateCall: JourneyEstimateController? = null

    // -------------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------------

    fun clearExceptPickup() {
        // Setting dropoff to null below also triggers clear(), which nulls estimateCall; the ride
        // type and future time are reset here too, leaving only pickup.
        estimateCall?.deactivate()

        loadingEstimate = false
        lastEstimateTime = 0
        futureRideTime = 0
        dropoff = null
        estimate = null
        estimateReceiveError = false
        type = null
    }

    fun hasPickupLocation(): Boolean {
        return pickup?.hasValidLocation() ?: false
    }

    fun hasDropoffLocation(): Boolean {
        return dropoff?.hasValidLocation() ?: false
    }

    fun hasBothLocations(): Boolean {
        return hasPickupLocation() && hasDropoffLocation()
    }

    fun hasEstimate(): Boolean {
        return estimate != null
    }

    fun hasOrLoadingEstimate(): Boolean {
        return hasEstimate() || isLoadingEstimate()
    }

    fun isClassic(): Boolean {
        return type == RideType.CLASSIC
    }

    fun isPool(): Boolean {
        return type == RideType.SPLYT
    }

    private fun isLoadingEstimate(): Boolean {
        return loadingEstimate
    }

    /**
     * Example: a last call at 10000 ms and now 14000 gives 4000, which is not over 5000, so the
     * call is throttled; at 15001 it passes. After clear() the timestamp is 0, so the first call
     * always passes.
     */
    private fun hasMinimumTimePassedSinceLastCall(): Boolean {
        return System.currentTimeMillis() - lastEstimateTime > 5000
    }

    /**
     * Returns true only when a request was started; false means a null context, a missing
     * location, or a throttled call. force bypasses the 5-second gap and the in-flight check but
     * not the context and location check.
     */
    @Synchronized
    fun calculateJourneyEstimate(context: Context?, listener: JourneyEstimateRequest.Listener?, force: Boolean): Boolean {
        // Ensure our context is not null and we have both locations ...
        if (context != null && hasBothLocations()) {
            // Throttle the rate at which we send estimate request calls ...
            if (force || (hasMinimumTimePassedSinceLastCall() && !isLoadingEstimate())) {
                // Update the time of call ...
                lastEstimateTime = System.currentTimeMillis()

                // Deactivate any previous call, if still required ...
                estimateCall?.deactivate()

                // Initialise loading flag ...
                loadingEstimate = true

                // Setup the request and go ...
                estimateCall = JourneyEstimateController(context, object : JourneyEstimateRequest.Listener() {

                    // The estimate is replaced and the response currency copied onto it before the
                    // caller's listener runs, so the listener sees the updated quote; success is
                    // then posted as an ErrorReceived event carrying ApiError.NO_ERROR's code.
                    override fun onSuccess(responseData: JourneyEstimateRequest.ResponseData) {
                        // Reset flag and call ...
                        loadingEstimate = false
                        estimateCall = null

                        // Refresh our estimate ...
                        estimate = responseData.estimated
                        estimate?.currencyCode = responseData.currencyСode

                        listener?.onSuccess(responseData)

                        EventBus.getDefault().post(RideEvents.ErrorReceived(ApiError.NO_ERROR.code))
                    }

                    override fun onFailure(e: NetworkException?): Boolean {
                        // Reset flag and call ...
                        estimateCall = null
                        loadingEstimate = false

                        // Only a ResponseErrorException with an error body supplies an errno; any
                        // other failure, including a null e, posts -1.
                        val status: Int = if (e is ResponseErrorException) {
                            e.errorResponse?.errno ?: -1
                        } else {
                            -1
                        }
                        EventBus.getDefault().post(RideEvents.ErrorReceived(status))

                        // With no listener the failure is reported as handled by returning true;
                        // otherwise the listener's answer is returned to the caller of onFailure.
                        return listener?.onFailure(e) ?: true
                    }
                }).setRequest(this)

                return true
            }
        }

        return false
    }

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    constructor()

    // -------------------------------------------------------------------------
    // Parcelable implementation
    // -------------------------------------------------------------------------

    override fun describeContents() = 0

    /**
     * Field order must match the parcel constructor; estimateCall is not parcelled, so a restored
     * quote has no request in flight.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.also {
            // Pickup/dropoff locations ...
            it.writeParcelable(pickup, flags)
            it.writeParcelable(dropoff, flags)

            it.writeLong(futureRideTime)

            // Ride type ...
            it.writeSerializable(type)

            // Estimate data ...
            it.writeSerializable(estimate)

            // Booleans/integers/longs ...
            ParcelHelper.writeBoolean(it, estimateReceiveError)
            it.writeLong(lastEstimateTime)
            ParcelHelper.writeBoolean(it, loadingEstimate)
        }
    }

    private constructor(parcel: Parcel) {
        parcel.also { // This function is never exposed to outside the class!
            // Locations are assigned first because their setters call clear(); reading the
            // estimate and flags afterwards keeps clear() from wiping them.
            pickup = ParcelHelper.readParcelable(it, Geocode.CREATOR)
            dropoff = ParcelHelper.readParcelable(it, Geocode.CREATOR)

            futureRideTime = it.readLong()

            type = it.readSerializable() as? RideType

            estimate = it.readSerializable() as? Estimate

            estimateReceiveError = ParcelHelper.readBoolean(it)
            lastEstimateTime = it.readLong()
            // The stored loading flag is read only to advance past it and is then dropped, because
            // its request is not restored and a true flag would block every unforced call.
            ParcelHelper.readBoolean(it)
            loadingEstimate = false
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other is RideQuote) {
            // Quotes count as equal when pickup and dropoff both match; type, time and estimate
            // are not compared.
            val pickupMatches = pickup?.equals(other) == true || pickup == other.pickup
            val dropoffMatches = dropoff?.equals(other) == true || dropoff == other.dropoff
            return pickupMatches && dropoffMatches
        }

        return super.equals(other)
    }

    override fun toString(): String {
        return String.format("Pickup: [%s] - Dropoff: [%s]", pickup, dropoff)
    }

    /**
     * Combines the fields with the usual 31 multiplier, with each null field adding 0.
     */
    override fun hashCode(): Int {
        var result = type?.hashCode() ?: 0
        result = 31 * result + (pickup?.hashCode() ?: 0)
        result = 31 * result + (dropoff?.hashCode() ?: 0)
        result = 31 * result + futureRideTime.hashCode()
        result = 31 * result + (estimate?.hashCode() ?: 0)
        result = 31 * result + lastEstimateTime.hashCode()
        result = 31 * result + loadingEstimate.hashCode()
        result = 31 * result + (estimateCall?.hashCode() ?: 0)
        return result
    }

    companion object {
        @JvmField
        @Suppress("UNUSED")
        val CREATOR: Parcelable.Creator<RideQuote> = object : Parcelable.Creator<RideQuote> {

            override fun createFromParcel(parcel: Parcel): RideQuote {
                return RideQuote(parcel)
            }

            override fun newArray(size: Int): Array<RideQuote?> {
                return arrayOfNulls(size)
            }

        }
    }
}
