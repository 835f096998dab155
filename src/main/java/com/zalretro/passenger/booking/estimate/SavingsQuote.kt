/*
 * Estimate2 carrying an optional Savings and a strategy, with a copy constructor; without savings
 * the percent reads as 0.
 */
package com.zalretro.passenger.booking.estimate

import java.io.Serializable

@Suppress("unused")
class SavingsQuote : Estimate2, Serializable {
    private var savings: Savings? = null
    var strategy: String? = null
        private set

    @Suppress("unused")
    @JvmOverloads
    fun getSavingsPercentString(formatted: Boolean = true): String {
        val percent = getSavingPercent()
        return if (formatted) "%d%%".format(percent) else "$percent"
    }

    @Suppress("unused")
    fun getSavingPercent(): Int = savings?.percentage ?: 0

    // copy constructor
    constructor(copy: SavingsQuote? = null) : super(copy) {
        if (copy != null) {
            // The copy gets a new Savings even when the source had none, with percentage 0.
            savings = Savings(copy.savings)
            strategy = copy.strategy
        }
    }

    constructor() : this(null)
}
