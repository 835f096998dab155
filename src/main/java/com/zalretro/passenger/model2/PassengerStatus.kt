/*
 * Maps the server's status strings to passenger statuses through Gson names. isDuringRegistration
 * is true only for UNVERIFIED_PHONE and UNFINISHED.
 */
package com.zalretro.passenger.model2

import com.google.gson.annotations.SerializedName

enum class PassengerStatus(val isDuringRegistration: Boolean) {
    @SerializedName("unverified_phone")
    UNVERIFIED_PHONE(true),

    @SerializedName("unfinished_registration")
    UNFINISHED(true),

    @SerializedName("active")
    ACTIVE(false),

    @SerializedName("outstanding_payment")
    OUTSTANDING_PAYMENT(false),

    @SerializedName("suspended")
    SUSPENDED(false),

    @SerializedName("deleted")
    DELETED(false),

    /**
     * Passenger.status also reports this value when no status was received.
     */
    @SerializedName("unregistered")
    UNREGISTERED(false);
}
