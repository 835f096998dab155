/*
 * Holds a builder that collects the card number, CVV and expiry month and year as nullable strings
 * and turns them into a Card.
 */
package com.zalretro.passenger.data.model

/**
 * Builds the [Card] of the card form.
 */
class PaymentCard {

    open class Builder {
        private var number: String? = null
        private var cvv: String? = null
        private var expiryMonth: String? = null
        private var expiryYear: String? = null

        fun <T : Builder> number(number: String?): T = self { this.number = number }

        fun <T : Builder> cvv(cvv: String?): T = self { this.cvv = cvv }

        fun <T : Builder> expiryMonth(month: String?): T = self { this.expiryMonth = month }

        fun <T : Builder> expiryYear(year: String?): T = self { this.expiryYear = year }

        fun build(): Card = Card(number, cvv, expiryMonth, expiryYear)

        /**
         * Each setter returns this builder cast to the caller's chosen T, so a subclass can chain
         * its own setters; the cast is unchecked, so T must be the builder's actual class.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <T : Builder> self(set: () -> Unit): T {
            set()
            return this as T
        }
    }
}
