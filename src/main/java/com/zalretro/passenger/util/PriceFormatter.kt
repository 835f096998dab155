/*
 * Turns integer amounts in a currency's minor units into display strings, using that currency's
 * decimal places, decimal separator and symbol position. Public calls go through the shared
 * instance in the companion, or its static-style wrappers, into formatNumber, which scales and
 * formats the number. Ranges show either the upper bound with decimals, or, for taximeter pricing,
 * whole-number lower and upper bounds. A null currency gives "#NAN" for single amounts and "" for
 * ranges.
 */
package com.zalretro.passenger.util

import com.zalretro.passenger.booking.types.PricingType
import com.zalretro.passenger.booking.types.PricingType.Companion.isTaximeter
import com.zalretro.passenger.currency.Currency
import com.zalretro.passenger.currency.Range
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class PriceFormatter private constructor() {
    fun formatAmount(amount: Int, currency: Currency?): String {
        return formatNumber(amount, currency, null)
    }

    /**
     * Uses the taximeter layout only when pricingType.isTaximeter holds, and the upper-bound
     * layout in every other case, including a null pricing type.
     */
    fun formatRange(range: Range, currency: Currency?, pricingType: PricingType?): String {
        return if (pricingType.isTaximeter) {
            formatTaximeterRange(range, currency)
        } else {
            formatUpperBound(range, currency)
        }
    }

    // Helper functions

    private fun formatUpperBound(range: Range, currency: Currency?): String {
        // Keeps the decimals and adds the symbol once at the end, so the lower bound is never
        // shown.
        return currency?.let {
            val upperAmount = String.format(
                "%s",
                formatNumber(range.upper, it, FormatterOptionsHolder.FormatOptions().apply {
                    appendSymbol = false
                    roundToWhole = false
                })
            )
            appendSymbol(upperAmount, currency.symbol)
        } ?: ""
    }

    private fun formatTaximeterRange(range: Range, currency: Currency?): String {
        return currency?.let {
            val options = FormatterOptionsHolder.FormatOptions().apply {
                appendSymbol = false
                roundToWhole = true
            }

            val minFare = formatNumber(range.lower, it, options)
            val maxFare = formatNumber(range.upper, it, options)

            // Bounds that round to the same whole number collapse to one value with a leading "~".
            // For example, with two decimal places, 1275 and 1320 both give 13, so the result is
            // "~13" plus the symbol, while 1275 and 1880 give "13-19" plus the symbol.
            val fareRange = if (minFare == maxFare) {
                minFare
            } else {
                String.format("%s-%s", minFare, maxFare)
            }
            val amount = appendSymbol(fareRange, currency.symbol)
            if (minFare == maxFare) "~$amount" else amount
        } ?: ""
    }

    /**
     * Amounts are in minor units: 1275 with two decimal places and a "." separator becomes 12.75,
     * or 13 when roundToWhole is set.
     */
    private fun formatNumber(amount: Int, currency: Currency?, formatterOptions: FormatterOptionsHolder.FormatOptions?): String {
        val options = formatterOptions ?: FormatterOptionsHolder.FormatOptions()
        return currency?.let {
            val currencySymbol = it.symbol
            val decimalSymbol = it.decimalSymbol
            // A currency without decimalSymbol is treated as having 0 decimal places and a ','
            // separator.
            val decimalPlaces = decimalSymbol?.decimalPlaces ?: 0
            val decimalDelimiterString = decimalSymbol?.value ?: ""
            val decimalDelimiter = if (decimalDelimiterString.isEmpty()) ',' else decimalDelimiterString[0]
            val amountReal = amount / Math.pow(10.0, decimalPlaces.toDouble())

            val numberFormat = DecimalFormat().apply {
                // The symbols are set explicitly so the output does not depend on the device
                // locale's separators.
                val symbols = DecimalFormatSymbols(Locale("en")).apply {
                    this.decimalSeparator = decimalDelimiter
                    this.groupingSeparator = ','
                }
                this.setDecimalFormatSymbols(symbols)
                // Setting the minimum and maximum fraction digits to the same value pads as well
                // as rounds, so 1200 with two places prints "12.00".
                maximumFractionDigits = if (options.roundToWhole) 0 else decimalPlaces
                minimumFractionDigits = if (options.roundToWhole) 0 else decimalPlaces
            }

            val numericalAmount = numberFormat.format(amountReal)

            val formattedAmount = if (options.appendSymbol) {
                appendSymbol(numericalAmount, currencySymbol)
            } else {
                numericalAmount
            }

            formattedAmount
        } ?: "#NAN"
    }

    /**
     * A null symbol, or one whose prepend is null, returns the amount without any symbol;
     * otherwise a space separates the symbol from the amount.
     */
    private fun appendSymbol(amount: String, currencySymbol: Currency.CurrencySymbol?): String =
        when (currencySymbol?.prepend) {
            true -> "${currencySymbol?.value} $amount"
            false -> "$amount ${currencySymbol?.value}"
            null -> amount
        }

    companion object FormatterOptionsHolder {
        /**
         * A single shared formatter; it keeps no state between calls, since the options are built
         * fresh for each call.
         */
        @JvmField
        val instance = PriceFormatter()

        fun formatAmount(amount: Int, currency: Currency?): String = instance.formatAmount(amount, currency)

        fun formatRange(range: Range, currency: Currency?, pricingType: PricingType?): String = instance.formatRange(range, currency, pricingType)

        /**
         * The defaults, symbol added and decimals kept, are what formatAmount uses when no options
         * are passed.
         */
        class FormatOptions {
            var appendSymbol = true
            var roundToWhole = false
        }
    }
}
