/*
 * Holds a journey as Gson parses it from JSON: its state, passengers, pickup and dropoff points,
 * estimates and booking configuration. It is carried between Android components as a Parcelable.
 * The state predicates and passenger lookups only read these fields, and every setter is private,
 * so values come from Gson or from the parcel constructor. The getters replace null passengers and
 * estimates with empty defaults, so callers and writeToParcel can use them without null checks.
 * The parcel is written and read in one fixed order, with the configuration sent as a JSON string
 * through the application's Gson instance.
 */
package com.zalretro.passenger.booking.estimate

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Geocode
import com.zalretro.common.util.ParcelHelper
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.booking.BookingRequest
import com.zalretro.passenger.model2.Passenger

class Journey : Parcelable {

    // -------------------------------------------------------------------------
    // Inner classes
    // -------------------------------------------------------------------------

    enum class JourneyState {

        /**
         * Both "waiting" and "arriving" in JSON become WAITING, and Gson writes it back as
         * "waiting".
         */
        @SerializedName(
            value = "waiting",
            alternate = ["arriving"]
        )
        WAITING,

        /**
         * The JSON value is "not_show", not "no_show".
         */
        @SerializedName("not_show")
        NO_SHOW,

        @SerializedName("arrived")
        ARRIVED,

        @SerializedName("on_board")
        ON_BOARD,

        @SerializedName("canceled")
        CANCELED,

        @SerializedName("completed")
        COMPLETED
    }

    // -------------------------------------------------------------------------

    @get:JvmName("getConfiguration")
    @SerializedName("configuration")
    var configuration: BookingRequest? = null
        private set

    @get:JvmName("getId")
    @SerializedName("_id")
    var id: String? = null
        private set

    @get:JvmName("getState")
    @SerializedName("state")
    var state: JourneyState? = null
        private set

    /**
     * The getter returns a new empty list for null on every read without storing it, so callers
     * never see null.
     */
    @get:JvmName("getPassengers")
    @SerializedName("passengers")
    var passengers: List<JourneyPassenger>? = null
        get() = field ?: ArrayList()
        private set

    @get:JvmName("getPickup")
    @SerializedName("pickup")
    var pickup: Geocode? = null
        private set

    @get:JvmName("getDropoff")
    @SerializedName("dropoff")
    var dropoff: Geocode? = null
        private set

    @get:JvmName("getEstimates")
    @SerializedName("estimated")
    var estimates: Ride.RideEstimates? = null
        get() {
            // Lazily creates and stores an empty RideEstimates, so after the first read this field
            // is never null and writeToParcel always writes an object.
            if (field == null) {
                field = Ride.RideEstimates()
            }
            return field
        }
        private set

    // -------------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------------

    fun hasCancelled(): Boolean {
        return state == JourneyState.CANCELED
    }

    fun hasNotShown(): Boolean {
        return state == JourneyState.NO_SHOW
    }

    /**
     * Treats a no-show the same as a cancellation.
     */
    val isCancelledState: Boolean
        get() = hasCancelled() || hasNotShown()

    val isOnBoard: Boolean
        get() = state == JourneyState.ON_BOARD

    val isWaitingForDriver: Boolean
        get() = state == JourneyState.WAITING

    fun hasBeenDroppedOff(): Boolean {
        return state == JourneyState.COMPLETED
    }

    // -------------------------------------------------------------------------

    fun hasPickup(): Boolean {
        return pickup != null
    }

    fun hasDropoff(): Boolean {
        return dropoff != null
    }

    // -------------------------------------------------------------------------

    fun getJourneyPassengerForPassenger(passenger: Passenger?): JourneyPassenger? {
        // A null passenger yields null rather than being matched against the list.
        if (passenger == null) {
            return null
        }

        // Compares passenger ids and returns the first match, so with duplicate ids the earlier
        // list entry wins.
        return passengers?.firstOrNull {
            it.passenger?.id == passenger.id
        }
    }

    fun getFirstJourneyPassenger(): JourneyPassenger? {
        return passengers?.firstOrNull()
    }

    fun getFirstPassenger(): Passenger? {
        return getFirstJourneyPassenger()?.passenger
    }

    // -------------------------------------------------------------------------

    fun getEstimate(): Estimate2? {
        val estimates = estimates ?: return null // Should never be null ...

        // Prefers the pool estimate and falls back to the classic one; the result is null only
        // when both are unset.
        return estimates.poolEstimate ?: estimates.classicEstimate
    }

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    constructor()

    // -------------------------------------------------------------------------
    // Parcelable implementation
    // -------------------------------------------------------------------------

    override fun describeContents() = 0

    /**
     * Field order here must match the parcel constructor exactly, since Parcel reads are
     * positional. The state is sent as its enum name so valueOf can restore it.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(id)
        parcel?.writeString(state?.name)
        parcel?.writeTypedList(passengers)
        parcel?.writeParcelable(pickup, flags)
        parcel?.writeParcelable(dropoff, flags)
        parcel?.writeSerializable(estimates)
        // BookingRequest is sent as Gson JSON rather than parcelled directly; a null configuration
        // writes a null string.
        parcel?.writeString(configuration?.let { SplytApplication.gson.toJson(it) })
    }

    private constructor(parcel: Parcel) {
        parcel.also {
            id = it.readString()
            // valueOf throws for an unknown name, which a name written by writeToParcel from the
            // same enum never is.
            state = it.readString()?.let { state ->
                JourneyState.valueOf(state)
            }

            // readTypedList fills the new list in place through JourneyPassenger.CREATOR, so a
            // written empty list comes back empty, not null.
            passengers = ArrayList<JourneyPassenger>().apply {
                it.readTypedList(this, JourneyPassenger.CREATOR)
            }

            pickup = ParcelHelper.readParcelable(it, Geocode.CREATOR)
            dropoff = ParcelHelper.readParcelable(it, Geocode.CREATOR)
            // The safe cast leaves estimates null if the parcelled object is not a RideEstimates;
            // the getter then recreates an empty one.
            estimates = it.readSerializable() as? Ride.RideEstimates
            configuration = it.readString()?.let { json -> SplytApplication.gson.fromJson(json, BookingRequest::class.java) }
        }
    }

    companion object {
        @JvmField
        @Suppress("UNUSED")
        val CREATOR: Parcelable.Creator<Journey> = object : Parcelable.Creator<Journey> {

            // The platform uses this to rebuild a Journey from a parcel.
            override fun createFromParcel(parcel: Parcel): Journey {
                return Journey(parcel)
            }

            override fun newArray(size: Int): Array<Journey?> {
                return arrayOfNulls(size)
            }

        }
    }
}
