/*
 * Translates between PaymentMethod items and the booking feature types, and writes the resulting
 * selections into AppConfig. Both applyPaymentItem and applyFeature end in AppConfig setters.
 * On-board card and cash are stored as a payment type, and other payments as a selected method id.
 * resetPermissions clears permissions on a ChoiceConfiguration and then applies each key returned
 * for its choice through applyFeature. Two time helpers decide whether a pickup time counts as a
 * prebooking.
 */
package com.zalretro.passenger.util

import com.zalretro.passenger.config.AppSettings
import com.zalretro.passenger.booking.types.BookingType
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.booking.types.CarType as FeatureCarType
import com.zalretro.passenger.booking.types.PaymentType as FeaturePaymentType
import com.zalretro.passenger.booking.types.PricingType as FeaturePricingType
import com.zalretro.passenger.booking.types.TypeKind
import com.zalretro.passenger.booking.types.TypedName
import com.zalretro.passenger.payment.PaymentMethod

object PaymentTypeUtil {
    fun applyPaymentItem(item: PaymentMethod) {
        val paymentType = item.type

        if (paymentType != null) {
            // On-board card and cash set a payment type. Any other method type, like a null type,
            // stores the item's id, with a null id stored as "".
            when (paymentType) {
                PaymentMethod.PaymentMethodType.ON_BOARD_CARD -> AppConfig.setPaymentType(FeaturePaymentType.ON_BOARD_CARD)
                PaymentMethod.PaymentMethodType.ON_BOARD_CASH -> AppConfig.setPaymentType(FeaturePaymentType.ON_BOARD_CASH)
                else -> AppConfig.setSelectedPaymentMethodId(item.id ?: "")
            }
        } else {
            AppConfig.setSelectedPaymentMethodId(item.id ?: "")
        }
    }

    /**
     * Every type except the two on-board kinds maps to ONLINE.
     */
    fun mapPaymentType(type: PaymentMethod.PaymentMethodType): FeaturePaymentType {
        return when (type) {
            PaymentMethod.PaymentMethodType.ON_BOARD_CARD -> FeaturePaymentType.ON_BOARD_CARD
            PaymentMethod.PaymentMethodType.ON_BOARD_CASH -> FeaturePaymentType.ON_BOARD_CASH
            else -> FeaturePaymentType.ONLINE
        }
    }

    fun getBookingTimeForTime(time: Long?): BookingType = if (isPrebooking(time)) BookingType.FUTURE else BookingType.NOW

    /**
     * A null time counts as 0, so it is never a prebooking. With MIN_PREBOOKING_DELAY_MILLIS as D,
     * a time must be strictly later than now + D. A time exactly equal to now + D gives false, and
     * getBookingTimeForTime then returns NOW.
     */
    fun isPrebooking(time: Long?): Boolean = (time ?: 0L) - AppSettings.MIN_PREBOOKING_DELAY_MILLIS > System.currentTimeMillis()

    fun applyFeature(config: TypedName?) {
        if (config != null) {
            // Each cast assumes that innerType matches the concrete class; a mismatch throws
            // ClassCastException. Other kinds are ignored.
            when (config.innerType) {
                TypeKind.CAR -> AppConfig.setSelectedCar(config as FeatureCarType)
                TypeKind.PRICING -> AppConfig.setSelectedPricing(config as FeaturePricingType)
                // Stores the method's id, or its type name when the id is null, or "" when
                // paymentMethodFor returns null.
                TypeKind.PAYMENT -> AppConfig.setSelectedPaymentMethodId(paymentMethodFor(config as FeaturePaymentType)?.let { it.id ?: it.type?.toString() } ?: "")
                else -> {}
            }
        }
    }

    fun paymentMethodFor(payment: FeaturePaymentType): PaymentMethod? = when (payment) {
        // ONLINE takes the method currently held in ChoiceConfiguration.paymentMethod, which may
        // be null. The on-board kinds get a newly built PaymentMethod of the matching type.
        FeaturePaymentType.ONLINE -> ChoiceConfiguration.paymentMethod
        FeaturePaymentType.ON_BOARD_CARD -> PaymentMethod(PaymentMethod.PaymentMethodType.ON_BOARD_CARD)
        FeaturePaymentType.ON_BOARD_CASH -> PaymentMethod(PaymentMethod.PaymentMethodType.ON_BOARD_CASH)
    }

    fun resetPermissions(choice: ChoiceConfiguration, listForRemove: List<TypeKind>) {
        // JOURNEY and BOOKING permissions are always removed, before the caller's listed types.
        choice.removePermissionForType(TypeKind.JOURNEY)
        choice.removePermissionForType(TypeKind.BOOKING)

        for (type in listForRemove) {
            choice.removePermissionForType(type)
        }

        // Pushes each key that getKeysInConfiguration returns for the choice back into AppConfig
        // through applyFeature.
        for (name in ChoiceConfiguration.getKeysInConfiguration(choice.choice)) {
            PaymentTypeUtil.applyFeature(name)
        }
    }
}
