package com.zalretro.passenger.booking.estimate

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Identifiable
import com.zalretro.common.util.ParcelHelper
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.model.RideType
import com.zalretro.passenger.model2.Driver
import com.zalretro.passenger.model2.Passenger
import java.io.Serializable
import java.util.Date

open class Ride() : Identifiable(), Parcelable {
    @SerializedName("_id")
    @get:JvmName("id") @set:JvmName("id") var id: String? = null
    /**
     * The property's JVM accessors are renamed to id(), so they do not clash with these explicit
     * getId/setId overrides.
     */
    override fun getId() = id
    override fun setId(id: String?) {
        this.id = id
    }

    @SerializedName("passenger_groups")
    private var passengerGroups: MutableList<Journey>? = null

    @SerializedName("type")
    private var type: RideType? = null

    @SerializedName("actions_sequence")
    private var actions: MutableList<RideAction>? = null

    @SerializedName("state")
    private var state: String? = null

    @SerializedName("driver")
    private var driver: Driver? = null

    @SerializedName("created")
    private var dateCreated: Date? = null

    @SerializedName("updated")
    private var updated: Date? = null

    @SerializedName("mappedJourneyPassengers")
    private var mappedJourneyPassengers: JourneyPassengers? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other misreads every field after the change.
     */
    protected constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        state = parcel.readString()
        passengerGroups = parcel.createTypedArrayList(Journey.CREATOR)
        // writeToParcel writes getDriver(), which is never null.
        driver = parcel.readSerializable() as Driver
        dateCreated = parcel.readSerializable() as Date?
        updated = parcel.readSerializable() as Date?
        type = parcel.readSerializable() as RideType?
        mappedJourneyPassengers = ParcelHelper.readParcelable(parcel, JourneyPassengers.CREATOR)
        actions = parcel.createTypedArrayList(RideAction.CREATOR)
    }

    private
    fun setDriver(driver: Driver) {
        this.driver = driver
    }

    fun getDriver(): Driver {
        // Never returns null. A missing driver is replaced by a new empty Driver, which is not
        // stored on the ride.
        return if (driver == null) Driver() else driver!!
    }

    private
    fun setDateCreated(dateCreated: Date) {
        this.dateCreated = dateCreated
    }

    fun getDateCreated(): Date? {
        return dateCreated
    }

    private
    fun setUpdated(updated: Date) {
        this.updated = updated
    }

    fun getUpdated(): Date? {
        return updated
    }

    private
    fun setPassengerGroups(passengerGroups: MutableList<Journey>) {
        this.passengerGroups = passengerGroups
    }

    fun getPassengerGroups(): MutableList<Journey> {
        // When null, a new empty list is returned and anything added to it is not kept on the
        // ride.
        return passengerGroups ?: ArrayList()
    }

    private
    fun setActions(actions: MutableList<RideAction>) {
        this.actions = actions
    }

    fun getActions(): MutableList<RideAction> {
        // When null, a new empty list is returned and anything added to it is not kept on the
        // ride.
        return actions ?: ArrayList()
    }

    val activeJourneyPassenger: JourneyPassenger?
        get() = getMappedJourneyPassengers().passengerActive

    val activeJourneyPassengerGroup: Journey?
        get() = getMappedJourneyPassengers().passengerGroupActive

    fun getJourneyPassengerGroupWithId(passengerGroupId: String?): Journey? {
        // Returns null for a null or unknown id.
        return getMappedJourneyPassengers().passengerGroupMap?.get(passengerGroupId)
    }

    val otherJourneyPassengerGroup: Journey?
        get() = getMappedJourneyPassengers().passengerGroupOtherList?.firstOrNull()

    /**
     * The mapping is built on first access from the passenger held in ApplicationStateCache at
     * that moment, then kept, also across parcelling. Later changes to the passenger groups or to
     * the cached passenger are not picked up.
     */
    private fun getMappedJourneyPassengers(): JourneyPassengers {
        var journeyPassengers = mappedJourneyPassengers
        if (journeyPassengers == null) {
            journeyPassengers = buildJourneyPassengersMap()
            mappedJourneyPassengers = journeyPassengers
        }
        return journeyPassengers
    }

    /**
     * This method builds a map to associate a [JourneyPassenger]
     * with a specific [Journey].
     *
     * It starts by creating the object to store the associations: [JourneyPassenger] with [Journey],
     * the other journeys of the ride and ([String], [Journey]).
     *
     * Then it verifies that there are passenger groups. If there is only one [Journey], that one
     * will be the active journey and holds the active journey passenger.
     *
     * If more than one [Journey] exists, the one containing the current passenger is the active one
     * and the rest are kept in the other list.
     */
    private
    fun buildJourneyPassengersMap(): JourneyPassengers {
        /**
         * journeyPassengers contains the map to be returned after initialized
         */
        val journeyPassengers: JourneyPassengers = JourneyPassengers()
        /**
         * The current passenger from the application state
         */
        val applicationStatePassenger: Passenger? = ApplicationStateCache.getPassenger()
        /**
         * Grab the passenger groups
         */
        val journeyPassengerList: MutableList<Journey>? = getPassengerGroups()
        /**
         * Check that the passenger group list is not null or empty
         */if (journeyPassengerList != null && journeyPassengerList.isNotEmpty()) {
            /**
             * Check if there is only one passenger group
             */
            if (journeyPassengerList.size == 1) {
                /**
                 * If there is only one passenger group, grab the first element (only)
                 */
                val journey: Journey = journeyPassengerList.get(0)
                /**
                 * If list is only one item, the JourneyPassenger and Journey are the active ones
                 */
                journeyPassengers.passengerGroupActive = journeyPassengerList.get(0)
                /**
                 * If the list has only one item, then there can only be one journey passenger
                 */
                journeyPassengers.passengerActive = journeyPassengerList.get(0).getJourneyPassengerForPassenger(applicationStatePassenger)
                /**
                 * Map the journey by its id
                 */
                if (journey.id != null) 
                    // A group with a null id is not mapped, but it still counts as the active
                    // group.
                    journeyPassengers.passengerGroupMap?.put(journey.id!!, journey)
                
            }
 else {
                /**
                 * If there is more than one passenger group, loop through each element to determine:
                 * a. if the current Passenger has Journey, then the element is active
                 * b. if the current Passenger does not have a journey, it is not active
                 */
                for (journeyPassengerGroup: Journey in journeyPassengerList) {
                    /**
                     * Look up the application state's passenger in this group
                     */
                    val journeyPassenger: JourneyPassenger? = 
                            journeyPassengerGroup.getJourneyPassengerForPassenger(applicationStatePassenger)
                    /**
                     * Comparison to See whose journey passenger is not null
                     */if (journeyPassenger != null) {
                        /**
                         * If the current Passenger is the active one, save it in the active journey passenger and journey
                         */
                        journeyPassengers.passengerGroupActive = journeyPassengerGroup
                        // If several groups contain the current passenger, the last one in list
                        // order becomes active.
                        journeyPassengers.passengerActive = journeyPassenger
                    }
 else {
                        /**
                         * If the current Passenger is not active, add to the other list of Journey Passengers
                         */
                        journeyPassengers.passengerGroupOtherList?.add(journeyPassengerGroup)
                    }
                    /**
                     * Map the current journeyPassengerGroup by its id
                     */
                    if (journeyPassengerGroup.id != null) 
                        // Groups with a null id are left out of the map. A repeated id keeps the
                        // later group.
                        journeyPassengers.passengerGroupMap?.put(journeyPassengerGroup.id!!, journeyPassengerGroup)
                    
                }
            }
        }
        // With no groups, the map and other list stay empty and both active fields stay null. With
        // one group, that group is active even if the passenger is not in it, so passengerActive
        // may be null.
        return journeyPassengers
    }

    val isActiveGroupInJourneyState: Boolean
        get() = when (activeJourneyPassengerGroup?.state) {
            Journey.JourneyState.WAITING, Journey.JourneyState.ARRIVED, Journey.JourneyState.ON_BOARD -> true
            else -> false
        }

    /**
     * Is the current passenger's group in the given state locally, regardless of how the journey
     * has changed remotely
     */
    fun isActiveGroupState(state: Journey.JourneyState): Boolean {
        // Identity comparison is enough for enum constants. No active group gives false.
        return activeJourneyPassengerGroup?.state === state
    }

    fun isActiveGroupInCancelableState(): Boolean {
        return isActiveGroupState(Journey.JourneyState.WAITING)
    }

    /**
     * Verifies that the current passenger's group is in no show state
     */
    val isActiveGroupInNoShowState: Boolean
        get() = activeJourneyPassengerGroup?.hasNotShown() ?: false

    /**
     * Verify if the current Passenger's Group is on board
     */
    val isActiveGroupOnBoardState: Boolean
        get() = isActiveGroupState(Journey.JourneyState.ON_BOARD)

    val isActiveGroupInCanceledState: Boolean
        get() = isActiveGroupState(Journey.JourneyState.CANCELED)

    /**
     * Returns true if the ride's type is classic
     */
    fun isClassic(): Boolean {
        // Uses the serialized type, unlike getType(), which counts passenger groups.
        return type === RideType.CLASSIC;
    }

    val activeGroupJourneyState: Journey.JourneyState?
        get() = activeJourneyPassengerGroup?.state

    fun hasDriverArrived(): Boolean {
        return isActiveGroupState(Journey.JourneyState.ARRIVED)
    }

    /**
     * Are all the passenger groups on board
     */
    fun areAllPassengerGroupsOnBoard(): Boolean {
        // Cancelled groups are skipped, so a ride with no groups, or only cancelled ones, reports
        // true.
        var allOnBoard: Boolean = true
        passengerGroups?.forEach {
            if (!it.hasCancelled()) {
                allOnBoard = allOnBoard && (it.isOnBoard || it.hasBeenDroppedOff())
            }
        }
        return allOnBoard
    }

    fun getType(): RideType {
        // Derived from the group count, not from the serialized type: more than one group gives
        // SPLYT, otherwise CLASSIC.
        return if (getPassengerGroups().size > 1) RideType.SPLYT else RideType.CLASSIC
    }

    class JourneyPassengers() : Parcelable {
        /**
         * A temp holder for JourneyPassenger & JourneyPassengerGroup
         */
        @SerializedName("passengerActive") var passengerActive: JourneyPassenger? = null
        @SerializedName("passengerGroupActive") var passengerGroupActive: Journey? = null
        /**
         * Starts non-null and empty so the builder can add to it directly. Reading from a Parcel
         * may replace it.
         */
        @SerializedName("passengerGroupOtherList") var passengerGroupOtherList: MutableList<Journey>? = ArrayList<Journey>()
        @SerializedName("passengerGroupMap") var passengerGroupMap: MutableMap<String, Journey>? = HashMap<String, Journey>()

        /**
         * Reads in the same order writeToParcel writes: active passenger, active group, other
         * list, then the map.
         */
        private constructor(`in`: Parcel): this() {
            passengerActive = ParcelHelper.readParcelable(`in`, JourneyPassenger.CREATOR)
            passengerGroupActive = ParcelHelper.readParcelable(`in`, Journey.CREATOR)
            passengerGroupOtherList = `in`.createTypedArrayList<Journey>(Journey.CREATOR)
            passengerGroupMap = ParcelHelper.readMap<String, Journey>(`in`, { `in`.readString() }, { `in`.readParcelable<Journey>(Journey::class.java.getClassLoader()) }).toMutableMap()
        }

        /**
         * A null destination writes nothing.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {
            if (dest != null) {
                dest.writeParcelable(passengerActive, flags)
                dest.writeParcelable(passengerGroupActive, flags)
                dest.writeTypedList<Journey>(passengerGroupOtherList)
                ParcelHelper.writeMap<String, Journey>(dest, passengerGroupMap, { dest.writeString(it) }, { dest.writeParcelable(it, flags) })
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<JourneyPassengers> = object : Parcelable.Creator<JourneyPassengers> {
                override fun createFromParcel(`in`: Parcel): JourneyPassengers {
                    return JourneyPassengers(`in`)
                }

                override fun newArray(size: Int): Array<JourneyPassengers?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * A pickup or drop-off step of the ride's action sequence
     */
    class RideAction() : Parcelable {
        @SerializedName("action")
        private var action: ActionType? = null

        @SerializedName("state")
        private var state: ActionState? = null

        @SerializedName("passenger_group_id")
        var passengerGroupId: String? = null

        fun getAction(): ActionType ? {
            return action
        }

        fun setAction(action: ActionType?) {
            this.action = action
        }

        fun getState(): ActionState ? {
            return state
        }

        fun setState(state: ActionState?) {
            this.state = state
        }

        private constructor(`in`: Parcel): this() {
            passengerGroupId = `in`.readString()
            action = `in`.readSerializable() as ActionType?
            state = `in`.readSerializable() as ActionState?
        }

        /**
         * The field order must match the Parcel constructor: group id, action, then state.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeString(passengerGroupId)
            dest?.writeSerializable(action)
            dest?.writeSerializable(state)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Only COMPLETED counts. A null state is not completed.
         */
        val isCompleted: Boolean
            get() = state == ActionState.COMPLETED

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<RideAction> = object : Parcelable.Creator<RideAction> {
                override fun createFromParcel(`in`: Parcel?): RideAction {
                    return RideAction(`in`!!)
                }

                override fun newArray(size: Int): Array<RideAction?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    enum class ActionType {
        @SerializedName("pickup")
        PICKUP,
        @SerializedName("dropoff")
        DROPOFF,
    }

    enum class ActionState() {
        @SerializedName("pending")
        PENDING,
        @SerializedName("completed")
        COMPLETED
    }

    class RideEstimates() : Serializable {
        @SerializedName("strategy")
        var strategy: String? = null

        @SerializedName("classic")
        var classicEstimate: Estimate? = null
            private set

        @SerializedName("pool")
        var poolEstimate: SavingsQuote? = null
            private set
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(id)
        dest?.writeString(state)

        // Use typedList as our members are complex on their own
        // typedList uses the CREATOR to read/write on nested objects .
        dest?.writeTypedList(getPassengerGroups())
        dest?.writeSerializable(getDriver())
        dest?.writeSerializable(dateCreated)
        dest?.writeSerializable(updated)
        dest?.writeSerializable(type)
        // Null if the mapping was never built, in which case the restored ride builds it on first
        // access.
        dest?.writeParcelable(mappedJourneyPassengers, flags)
        dest?.writeTypedList(getActions())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Ride> = object : Parcelable.Creator<Ride> {
            override fun createFromParcel(parcel: Parcel): Ride {
                return Ride(parcel)
            }

            override fun newArray(size: Int): Array<Ride?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Orders rides by their update date, most recent first
         */
        val updateDateComparator: Comparator<Ride>
            get() = Comparator { a, b ->
                val aDate = a.updated ?: Date(0)
                (b.updated ?: Date(0)).compareTo(aDate)
            }
    }
}
