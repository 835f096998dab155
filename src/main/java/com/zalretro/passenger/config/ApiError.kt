/*
 * Maps the server's numeric error codes to enum entries, each with an optional message string
 * resource. showError defaults to whether a message was given, so NO_ERROR and RESOURCE_NOT_FOUND
 * carry no text and are not shown.
 */
package com.zalretro.passenger.config

import fr.airweb.lestaxisbleus.R

/**
 * The server's error numbers (`errno`) the app reacts to, with the message shown for each.
 */
enum class ApiError(val code: Int, val textRes: Int = 0, val showError: Boolean = textRes != 0) {
    NO_ERROR(0),
    RESOURCE_NOT_FOUND(1004),
    INVALID_PHONE_VERIFICATION_CODE(3003, R.string.error_invalid_phone_verification_code),
    INVALID_LOCATION_PICKUP(4001, R.string.error_invalid_location_pickup),
    INVALID_LOCATION_DROPOFF(4002, R.string.error_invalid_location_dropoff),
    PREBOOK_CONFLICT(4010, R.string.error_prebook_conflict),
    POOL_FIXED_PRICE_DISABLED(4020, R.string.error_pool_fixed_price_disabled),
    POOL_FIXED_PRICE_OVERFLOW(4021, R.string.error_pool_fixed_price_overflow),
    OUTSTANDING_PAYMENT(6001, R.string.error_outstanding_payment),
    PAYMENT_METHOD_DECLINED(6002, R.string.error_payment_method_declined),
    REJECTED_PAYMENT_METHOD(6003, R.string.error_rejected_payment_method),
    PAYMENT_METHOD_USED_IN_FUTURE_RIDE(6004, R.string.error_payment_method_used_in_future_ride);

    companion object {
        /**
         * Linear search over all entries; a null or unknown code gives null, e.g. from(4001) gives
         * INVALID_LOCATION_PICKUP and from(9999) gives null.
         */
        @JvmStatic
        fun from(code: Int?): ApiError? = values().firstOrNull { it.code == code }
    }
}
