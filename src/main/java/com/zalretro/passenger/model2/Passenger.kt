/*
 * Models the passenger account as Gson deserializes it, adding status, current journey ids,
 * payment methods, phones and a hash to PassengerBase. A missing status reads as UNREGISTERED and
 * a missing journey as an empty CurrentJourney, so callers never see null there. The journey flags
 * build on each other: isJourneyState checks for a journey id, journeyState hands the whole
 * passenger to JourneyStateResolver, and isOnBoardState tests that result against three on-board
 * states. Payment lookups treat the first list entry as the default.
 */
package com.zalretro.passenger.model2

import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.RideState
import com.zalretro.common.model.User2
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.model.PhoneNumber
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.ride.RideOffer
import com.zalretro.passenger.util.JourneyStateResolver
import java.io.Serializable

class Passenger : PassengerBase(User2.UserType.PASSENGER), Serializable {

    /**
     * All ids stay null unless the server sends them.
     */
    class CurrentJourney : Serializable {
        @SerializedName("journey_id")
        var journeyId: String? = null

        @SerializedName("voting_id")
        var votingId: String? = null

        @SerializedName("pool_id")
        var poolId: String? = null

        @SerializedName("passenger_group_id")
        var passengerGroupId: String? = null

        @SerializedName("driver_lookup_id")
        var driverLookupId: String? = null

        @SerializedName("pool_offer")
        var poolOffer: RideOffer? = null

        @SerializedName("fare_split_offer")
        var fareSplitOffer: Any? = null
    }

    @SerializedName("status")
    private var statusField: PassengerStatus? = null
    val status: PassengerStatus
        get() = statusField ?: PassengerStatus.UNREGISTERED

    @SerializedName("current")
    private var currentField: CurrentJourney? = null

    // A missing journey yields a new, unstored instance
    val current: CurrentJourney
        get() = currentField ?: CurrentJourney()

    @SerializedName("payments")
    var paymentMethods: MutableList<PaymentMethod>? = null
        private set

    var phones: List<PhoneNumber>? = null
        private set

    var hash: String? = null

    fun hasPaymentMethods(): Boolean = paymentMethods?.isNotEmpty() == true

    /**
     * The default is the first entry; null when the list is absent or empty.
     */
    fun getDefaultPaymentMethod(): PaymentMethod? = if (hasPaymentMethods()) paymentMethods?.get(0) else null

    /**
     * Unlike getPaymentMethodByID, a null or unmatched id gives null, not the default.
     */
    fun getPaymentMethodByIDWithoutDefault(paymentMethodID: String?): PaymentMethod? {
        if (!hasPaymentMethods() || paymentMethodID == null) {
            return null
        }
        return paymentMethods?.find { it.id == paymentMethodID }
    }

    fun getPaymentMethodByID(paymentMethodID: String?): PaymentMethod? {
        if (!hasPaymentMethods()) {
            return null
        }
        // A null id, or an id matching no entry, both return paymentMethods[0].
        return if (paymentMethodID == null) {
            getDefaultPaymentMethod()
        } else (paymentMethods?.find { it.id == paymentMethodID }
            ?: getDefaultPaymentMethod())
    }

    val primaryPhone: PhoneNumber
        get() = phones?.firstOrNull() ?: PhoneNumber()

    val isJourneyState: Boolean
        get() = current.journeyId != null

    val isOnBoardState: Boolean
        get() = onBoardStates.contains(journeyState)

    /**
     * Reads the raw field, so a missing status counts as inactive. OUTSTANDING_PAYMENT counts as
     * active only while a journey id is set.
     */
    val isActive: Boolean
        get() = statusField == PassengerStatus.ACTIVE || (statusField == PassengerStatus.OUTSTANDING_PAYMENT && isJourneyState)

    val journeyState: RideState
        get() = JourneyStateResolver.resolve(this)

    /**
     * The cast lets a nullable argument reach remove. Returns null when there is no list,
     * otherwise whether an element was removed.
     */
    @Suppress("UNCHECKED_CAST")
    fun removePaymentMethod(paymentMethod: PaymentMethod?): Boolean? =
        paymentMethods?.let { (it as MutableCollection<PaymentMethod?>).remove(paymentMethod) }

    // Checks the cached passenger, not this instance
    fun isTryingToPool(): Boolean {
        // With no cached passenger there is nothing to pool.
        val passenger = ApplicationStateCache.passenger ?: return false
        val current = passenger.current
        // Pooling needs both a journey id and a pool id.
        return current.journeyId != null && current.poolId != null
    }

    companion object {
        /**
         * Built once on first use, without synchronization.
         */
        private val onBoardStates: List<RideState> by lazy(LazyThreadSafetyMode.NONE) {
            listOf(RideState.ON_BOARD, RideState.ON_BOARD_POOL_OFFER_RECEIVED, RideState.ON_BOARD_POOL_OFFER_SENT)
        }
    }
}
