package com.zalretro.passenger.notification

import android.util.SparseArray

enum class NotificationType(val code: Int) {
    /**
     * Shares code -1 with UNKNOWN. Entries are put in declaration order, so UNKNOWN overwrites it
     * and withCode(-1) returns UNKNOWN, never this value.
     */
    POOL_LOOKUP_TIMED_OUT(-1),
    POOL_OFFER_RECEIVED(1),
    CAR_ON_WAY(2),
    NO_DRIVERS_AVAILABLE(3),
    POOL_LOOKUP_NEW_MATCH(4),
    JOURNEY_FINAL_FARE_POOL(5),
    JOURNEY_FINAL_FARE_CLASSIC(6),
    PAYMENT_DECLINED(7),
    POOL_LOOKUP_TIMEOUT(8),
    CAR_ARRIVED(9),
    NOT_SHOW(10),
    CAR_IS_ARRIVING(11),
    PREBOOK_PROCESSED(12),
    JOURNEY_CANCELED(14),
    UNKNOWN(-1);

    companion object {

        /**
         * The lazy init is unsynchronised and assumes single-threaded first access.
         */
        private val sEntries: SparseArray<NotificationType> by lazy(LazyThreadSafetyMode.NONE) {
            SparseArray<NotificationType>().apply {
                values().forEach { put(it.code, it) }
            }
        }

        /**
         * Codes with no entry, such as 13, map to UNKNOWN.
         */
        fun withCode(code: Int): NotificationType = sEntries.get(code, UNKNOWN)

        var isNoShowChangeScreenDisable: Boolean = false
        var isPoolOfferReceivedChangeScreenDisable: Boolean = false
        var isVotingChangeScreenDisable: Boolean = false

        /**
         * Tells whether a notification of the given type should change the current booking screen.
         * @param type NotificationType: The type of notification to check
         * @return Boolean: True if the notification type should change the current booking screen, otherwise false.
         */
        fun isChangeScreenType(type: NotificationType?): Boolean {
            // A null type reaches the else branch and returns true.
            return when (type) {
                // Final-fare screens are suppressed when either the no-show flag or the voting
                // flag is set.
                JOURNEY_FINAL_FARE_POOL,
                JOURNEY_FINAL_FARE_CLASSIC -> !isNoShowChangeScreenDisable && !isVotingChangeScreenDisable
                NOT_SHOW -> !isNoShowChangeScreenDisable
                POOL_OFFER_RECEIVED -> !isPoolOfferReceivedChangeScreenDisable
                JOURNEY_CANCELED,
                POOL_LOOKUP_TIMED_OUT,
                POOL_LOOKUP_NEW_MATCH -> false
                else -> true
            }
        }

        fun isVoting(type: NotificationType?): Boolean {
            return type == JOURNEY_FINAL_FARE_POOL || type == JOURNEY_FINAL_FARE_CLASSIC
        }
    }
}
