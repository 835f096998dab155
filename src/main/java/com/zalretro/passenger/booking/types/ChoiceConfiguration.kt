/*
 * Tracks a booking's selections as one BitSet: each selectable type's feature key maps, through
 * the area features, to a BitSet that is OR-ed in when chosen and XOR-ed out when removed. A
 * permission check copies a BitSet, swaps out any selection of the candidate's kind for the
 * candidate, and asks the feature provider whether the result is valid. The companion keeps one
 * shared configuration; its helpers clear it, seed it with a journey type, query it, and leave it
 * empty afterwards. When the saved payment, pricing or car is not permitted, the first permitted
 * enum value is used instead.
 */
package com.zalretro.passenger.booking.types

import android.os.Parcel
import android.os.Parcelable
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.model.AreaFeatures
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.ride.model.RideSelection
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.util.AppConfig
import java.util.BitSet

/**
 * The provider supplies the features behind every lookup and validity check made on this object.
 * When it returns null, lookups give an empty BitSet, availability is false and every permission
 * check fails.
 */
class ChoiceConfiguration(
    val featureProvider: FeatureProvider = DefaultFeatureProvider
) : Parcelable {
    /**
     * This is the union of the bits of every type added so far, and an empty set means nothing is
     * selected.
     */
    var choice = BitSet()
        private set

    /**
     * Keeps the given BitSet itself rather than a copy, so later add and remove calls also change
     * the caller's object.
     */
    constructor(bitSet: BitSet) : this() {
        choice = bitSet
    }


    /**
     * Only the bits come from the parcel, so a restored object uses DefaultFeatureProvider.
     */
    private constructor(parcel: Parcel) : this() {
        choice = parcel.readSerializable() as BitSet
    }

    /**
     * Returns null when the car type is null. Otherwise it returns the first available partner car
     * of that type, or else the first available car of any type. The default argument is computed
     * only when the caller omits it.
     */
    fun getAllowedCar(
        carType: CarType? = selectedCar
    ): com.zalretro.passenger.model.partner.CarType? =
        carType?.let {
            val cars = availableCars
            cars.filter { availableCar -> availableCar.type == carType }.firstOrNull()
                ?: cars.firstOrNull()
        }

    val allowedPricing: List<PricingType>
        get() = getAllowedList(PricingType.values())
    private val allowedCars: List<CarType>
        get() = getAllowedList(CarType.values())

    // Checks the given types against the shared instance, configured for the current journey type
    private fun <T : TypedName> getAllowedList(values: Array<T>): List<T> {
        val allowed = ArrayList<T>()
        // Only the journey type comes from this object's choice; the values are tested on the
        // shared instance, which is wiped before and after. For example, a choice holding the
        // classic bits tests each value alongside CLASSIC, while any other choice, even an empty
        // one, tests against POOL.
        configureInstance(
            if (isPermissionPresent(choice, JourneyType.CLASSIC)) JourneyType.CLASSIC else JourneyType.POOL
        )
        for (type in values) if (instance.checkPermission(type)) allowed.add(type)
        instance.clear()
        return allowed
    }

    val availableCars: List<com.zalretro.passenger.model.partner.CarType>
        get() {
            val types = allowedCars
            // Partner cars are matched on their type field. A missing partner car list gives an
            // empty list rather than null.
            return carTypes?.filter { it.type in types } ?: ArrayList()
        }

    fun getValue(key: String): BitSet {
        // An unknown key or a missing provider gives an empty BitSet. OR-ing it changes nothing,
        // and isPermissionPresent never reports it as present.
        return featureProvider.get()?.features?.get(key) ?: BitSet(0)
    }

    fun isFeatureAvailable(key: String): Boolean {
        return featureProvider.get()?.features?.containsKey(key) ?: false
    }

    fun clear() {
        choice.clear()
    }

    fun removeTypeFromChoiceIfPresent(type: TypedName) {
        removeTypeFromChoiceIfPresent(choice, type)
    }

    /**
     * The guard first proves that all of the selection's bits are set, so XOR then clears exactly
     * those bits; without the guard, XOR would switch unset bits on. For example, choice {1, 2, 5}
     * with selection {2, 5} becomes {1}, and selection {2, 6} changes nothing. Bits that the
     * selection shares with another selected type are cleared too.
     */
    private fun removeTypeFromChoiceIfPresent(choice: BitSet, type: TypedName) {
        val selectionBitSet = getValue(type.toName())
        // Exclusive or removes the bits of the selection
        if (isPermissionPresent(
                choice,
                selectionBitSet
            )
        ) choice.xor(
            selectionBitSet
        )
    }

    fun addToConfiguration(selected: TypedName?): Boolean {
        return addToConfiguration(choice, selected?.toName())
    }

    /**
     * For a null key or one the provider does not list, returns false and leaves the BitSet
     * untouched. Otherwise it ORs in the key's bits and returns true.
     */
    private fun addToConfiguration(choice: BitSet, key: String?): Boolean {
        if (key != null && isFeatureAvailable(key)) {
            choice.or(getValue(key))
            return true
        }
        return false
    }

    fun removePermissionForType(innerType: TypeKind) {
        removePermissionForType(choice, innerType)
    }

    /**
     * Strips every selection of one kind by trying to remove each value of the matching enum.
     * Kinds without a branch remove nothing.
     */
    private fun removePermissionForType(choice: BitSet, innerType: TypeKind) {
        val removingList: Array<out TypedName> = when (innerType) {
            TypeKind.JOURNEY -> {
                JourneyType.values()
            }
            TypeKind.CAR -> {
                CarType.values()
            }
            TypeKind.PRICING -> {
                PricingType.values()
            }
            TypeKind.BOOKING -> {
                BookingType.values()
            }
            TypeKind.PAYMENT -> {
                PaymentType.values()
            }
            else -> {
                emptyArray<TypedName>()
            }
        }
        for (removingItem in removingList) removeTypeFromChoiceIfPresent(
            choice,
            removingItem
        )
    }

    /**
     * Asks whether the type could replace whatever of its kind is in the given BitSet, working on
     * a clone so that BitSet is unchanged. For example, a set holding CLASSIC checked for POOL
     * loses the CLASSIC bits, gains the POOL bits, and that result goes to isValid.
     */
    fun checkPermission(
        bitSet: BitSet,
        type: TypedName
    ): Boolean {
        val clonedConfiguration: BitSet =
            bitSet.clone() as BitSet

        // Remove already selected values of the same kind from configuration
        removePermissionForType(clonedConfiguration, type.innerType)

        // Add only type value to configuration
        if (addToConfiguration(clonedConfiguration, type.toName())) {
            return featureProvider.get()?.isValid(clonedConfiguration) ?: false
        }

        // This is reached when the type's key is not in the features, so unknown types are never
        // permitted.
        return false
    }

    fun checkPermission(type: TypedName): Boolean {
        return checkPermission(choice, type)
    }

    val isAllowClassic: Boolean
        get() = checkPermission(JourneyType.CLASSIC)
    val isAllowPool: Boolean
        get() = checkPermission(JourneyType.POOL)

    val isAllowPaymentOnBoard: Boolean
        get() = isAllowPaymentOnBoardCard || isAllowPaymentOnBoardCash
    val isAllowPaymentOnBoardCard: Boolean
        get() = checkPermission(PaymentType.ON_BOARD_CARD)
    val isAllowPaymentOnBoardCash: Boolean
        get() = checkPermission(PaymentType.ON_BOARD_CASH)
    val isAllowBookingFuture: Boolean
        get() = isAllowBookingFutureClassic || isAllowBookingFuturePool
    /**
     * Future booking is checked against a set holding only the journey's own bits, not the current
     * choice. It also requires the journey itself to be permitted.
     */
    val isAllowBookingFutureClassic: Boolean
        get() = isAllowClassic && checkPermission(getValue(JourneyType.CLASSIC.toName()), BookingType.FUTURE)
    val isAllowBookingFuturePool: Boolean
        get() = isAllowPool && checkPermission(getValue(JourneyType.POOL.toName()), BookingType.FUTURE)
    val isAllowGF: Boolean
        get() = checkPermission(PricingType.GF)
    val isAllowTaximeter: Boolean
        get() = checkPermission(PricingType.TAXIMETER) || checkPermission(PricingType.ETAXIMETER)

    fun addPaymentToConfiguration() {
        addToConfiguration(selectedPayment)
    }

    fun addPricingToConfiguration() {
        addToConfiguration(selectedPricing)
    }

    fun addCarToConfiguration() {
        addToConfiguration(selectedCar)
    }

    val selectedPayment: PaymentType?
        get() {
            // Starts from ONLINE, the fixed result of getPaymentMethodType. Only a choice
            // containing the classic bits switches to the saved on-board preference.
            var selectedPayment: PaymentType? = getPaymentMethodType()

            if (isPermissionPresent(choice, JourneyType.CLASSIC)) {
                selectedPayment = getPaymentMethodTypeForClassic(
                    isAllowPaymentOnBoardCard,
                    isAllowPaymentOnBoardCash
                )
            }

            // Fall back to the first allowed payment type
            if (selectedPayment != null && !checkPermission(selectedPayment)) {
                selectedPayment = findAllowedType(
                    PaymentType.values()
                ) as? PaymentType
            }

            // The result is null only when no payment type passes checkPermission, since the value
            // before the fallback is never null.
            return selectedPayment
        }

    val selectedPricing: PricingType?
        get() {
            var selectedPricing: PricingType? = AppConfig.getSelectedPricing()

            // A null saved pricing stays null with no fallback. A saved pricing that is not
            // permitted becomes the first permitted one in enum order, or null; selectedCar
            // follows the same rule.
            if (selectedPricing != null && !checkPermission(selectedPricing)) {
                selectedPricing = findAllowedType(
                    PricingType.values()
                ) as? PricingType
            }

            return selectedPricing
        }

    val selectedCar: CarType?
        get() {
            var selectedCar: CarType? = AppConfig.getSelectedCar()

            if (selectedCar != null && !checkPermission(selectedCar)) {
                selectedCar = findAllowedType(
                    CarType.values()
                ) as? CarType
            }

            return selectedCar
        }

    /**
     * Scans in enum declaration order, so the earliest permitted value wins; returns null when
     * none pass.
     */
    private fun findAllowedType(collection: Array<out TypedName>): TypedName? {
        for (type in collection) {
            if (checkPermission(type)) {
                return type
            }
        }
        return null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(
        dest: Parcel,
        flags: Int
    ) {
        // Writes only the bits, which the parcel constructor reads back with readSerializable.
        dest.writeSerializable(choice)
    }

    interface FeatureProvider {
        fun get(): AreaFeatures?
    }

    object DefaultFeatureProvider : FeatureProvider {
        override fun get(): AreaFeatures? = RideSelection.partnerFeature
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChoiceConfiguration?> = object : Parcelable.Creator<ChoiceConfiguration?> {
            override fun createFromParcel(
                parcel: Parcel
            ): ChoiceConfiguration {
                return ChoiceConfiguration(parcel)
            }

            override fun newArray(size: Int): Array<ChoiceConfiguration?> {
                return arrayOfNulls(size)
            }
        }

        // Shared configuration used for permission checks
        private val instance: ChoiceConfiguration = ChoiceConfiguration()

        /**
         * Lists every type whose bits are all in the set, in the group order journey, booking,
         * payment, pricing, car, and in enum order within each group.
         */
        fun getKeysInConfiguration(configuration: BitSet): List<TypedName> {
            val keys: MutableList<TypedName> =
                ArrayList()

            for (journeyType in JourneyType.values()) {
                addKeyIfContains(configuration, keys, journeyType)
            }

            for (bookingType in BookingType.values()) {
                addKeyIfContains(configuration, keys, bookingType)
            }

            for (paymentType in PaymentType.values()) {
                addKeyIfContains(configuration, keys, paymentType)
            }

            for (pricingType in PricingType.values()) {
                addKeyIfContains(configuration, keys, pricingType)
            }
            for (carType in CarType.values()) {
                addKeyIfContains(configuration, keys, carType)
            }

            return keys
        }

        fun isFeatureAvailable(key: String): Boolean {
            return instance.isFeatureAvailable(key)
        }

        fun getValue(key: String): BitSet {
            return instance.getValue(key)
        }

        /**
         * Resolves the key through the shared instance, so member code that calls this, such as
         * selectedPayment and getAllowedList, uses DefaultFeatureProvider even when the object has
         * another provider.
         */
        fun isPermissionPresent(
            choice: BitSet,
            type: TypedName
        ): Boolean {
            return isPermissionPresent(choice, getValue(type.toName()))
        }

        // True when the value is not empty and all of its bits are set in the choice
        fun isPermissionPresent(
            choice: BitSet,
            value: BitSet?
        ): Boolean {
            val check = choice.clone() as BitSet

            check.and(value)

            // size() is the BitSet's capacity, and BitSet(0), returned for unknown keys, has
            // capacity zero, so such values are never present. For example, choice {1, 3, 5} with
            // value {1, 3} gives check {1, 3}, which equals the value, so true; value {1, 4} gives
            // check {1}, so false.
            return value?.size() != 0 && check == value
        }

        private fun addKeyIfContains(
            configuration: BitSet,
            keys: MutableList<TypedName>,
            toBeChecking: TypedName
        ) {
            if (isPermissionPresent(configuration, toBeChecking)) keys.add(toBeChecking)
        }

        /**
         * Clears first so that leftovers cannot affect the check. A null journey leaves the
         * instance empty.
         */
        private fun configureInstance(journeyType: JourneyType?) {
            instance.clear()
            journeyType?.let { instance.addToConfiguration(it) }
        }

        val lastSelectedPaymentId: String?
            get() {
                val paymentId: String? = AppConfig.getSelectedPaymentMethodId()
                // Compares the saved id with the enum's string form. For either on-board id, the
                // saved id is kept when either on-board type is permitted for the shared
                // instance's current bits; otherwise the resolved payment method's id is used.
                return if (paymentId == PaymentType.ON_BOARD_CARD.toString()) {
                    if (instance.isAllowPaymentOnBoardCash || instance.isAllowPaymentOnBoardCard) AppConfig.getSelectedPaymentMethodId() else paymentMethod?.id
                } else if (paymentId == PaymentType.ON_BOARD_CASH.toString()) {
                    if (instance.isAllowPaymentOnBoardCard || instance.isAllowPaymentOnBoardCash) AppConfig.getSelectedPaymentMethodId() else paymentMethod?.id
                } else if (paymentId == null) {
                    val rideOptions =
                        ApplicationStateCache.getRideOptions()
                    // When nothing is saved, the cached ride options' payment id is used first,
                    // then the resolved payment method's id.
                    rideOptions?.paymentMethodId ?: paymentMethod?.id
                } else {
                    paymentMethod?.id
                }
            }

        /**
         * Evaluates cars as if the journey were classic, then clears the instance so no selection
         * remains.
         */
        fun getAllowedCar(carType: CarType?): com.zalretro.passenger.model.partner.CarType? {
            configureInstance(JourneyType.CLASSIC)

            val startingCar = instance.getAllowedCar(carType)

            instance.clear()

            return startingCar
        }

        val isAllowGF: Boolean
            get() = instance.isAllowGF
        val isAllowTaximeter: Boolean
            get() = instance.isAllowTaximeter
        val isAllowPool: Boolean
            get() = instance.isAllowPool
        val isAllowClassic: Boolean
            get() = instance.isAllowClassic
        val isAllowBookingFuture: Boolean
            get() = instance.isAllowBookingFuture
        val isAllowPaymentOnBoard: Boolean
            get() = instance.isAllowPaymentOnBoard
        val isAllowBookingFuturePool: Boolean
            get() = instance.isAllowBookingFuturePool
        val isAllowBookingFutureClassic: Boolean
            get() = instance.isAllowBookingFutureClassic

        private fun getFakePaymentMethod(type: PaymentMethod.PaymentMethodType): PaymentMethod {
            return PaymentMethod(type, true)
        }

        fun getFeaturePaymentTypeFromPaymentMethod(item: PaymentMethod): PaymentType {
            return when (item.type) {
                PaymentMethod.PaymentMethodType.ON_BOARD_CARD -> PaymentType.ON_BOARD_CARD
                PaymentMethod.PaymentMethodType.ON_BOARD_CASH -> PaymentType.ON_BOARD_CASH
                else -> PaymentType.ONLINE
            }
        }

        /**
         * An on-board result gets a newly built PaymentMethod of that type, and ONLINE returns the
         * resolved payment method, which may be null.
         */
        fun getPaymentMethodForClassic(
            isAllowPaymentOnBoardCard: Boolean,
            isAllowPaymentOnBoardCash: Boolean
        ): PaymentMethod? {
            return when (getPaymentMethodTypeForClassic(
                isAllowPaymentOnBoardCard,
                isAllowPaymentOnBoardCash
            )) {
                PaymentType.ON_BOARD_CARD -> getFakePaymentMethod(PaymentMethod.PaymentMethodType.ON_BOARD_CARD)
                PaymentType.ON_BOARD_CASH -> getFakePaymentMethod(PaymentMethod.PaymentMethodType.ON_BOARD_CASH)
                else -> paymentMethod
            }
        }

        /**
         * For example, a saved card id with card not permitted gives ONLINE, nothing saved with
         * only cash permitted gives ON_BOARD_CASH, and any other saved id gives ONLINE.
         */
        fun getPaymentMethodTypeForClassic(
            isAllowPaymentOnBoardCard: Boolean,
            isAllowPaymentOnBoardCash: Boolean
        ): PaymentType {
            val savedPaymentId: String? = AppConfig.getSelectedPaymentMethodId()

            if (savedPaymentId == PaymentType.ON_BOARD_CARD.toString()) {
                return if (isAllowPaymentOnBoardCard) PaymentType.ON_BOARD_CARD else getPaymentMethodType()
            } else if (savedPaymentId == PaymentType.ON_BOARD_CASH.toString()) {
                return if (isAllowPaymentOnBoardCash) PaymentType.ON_BOARD_CASH else getPaymentMethodType()
            } else if (savedPaymentId == null) {

                // Nothing saved yet: prefer an allowed on board payment
                if (isAllowPaymentOnBoardCard) {
                    return PaymentType.ON_BOARD_CARD
                } else if (isAllowPaymentOnBoardCash) {
                    return PaymentType.ON_BOARD_CASH
                }
            }
            return getPaymentMethodType()
        }

        /**
         * Looks up the saved id among the passenger's methods. BaseActivity.defaultPaymentMethod
         * is used when there is no passenger or the lookup yields null.
         */
        val paymentMethod: PaymentMethod?
            get() = ApplicationStateCache.getPassenger()?.getPaymentMethodByIDWithoutDefault(AppConfig.getSelectedPaymentMethodId())
                ?: BaseActivity.defaultPaymentMethod


        fun getPaymentMethodType(): PaymentType {
            return PaymentType.ONLINE
        }

        // Pool needs a payment method when the passenger has none
        fun shouldAddPaymentMethod(selectedJourney: JourneyType?): Boolean {
            // A missing passenger also counts as having no payment methods, because the result is
            // compared with true.
            return selectedJourney == JourneyType.POOL && ApplicationStateCache.getPassenger()?.hasPaymentMethods() != true
        }

        /**
         * Read from RideSelection on every access, so availableCars reflects the current partner
         * info.
         */
        private val carTypes: List<com.zalretro.passenger.model.partner.CarType>?
            get() = RideSelection.getPartnerInfo().carTypes
    }
}
