/*
 * Currency format read from JSON: a code, a currency symbol with its placement, and a decimal
 * separator with a position count. The symbol getters create empty defaults on first read, so
 * callers never get null. Equality and hashing use all three parts, and each nested symbol
 * compares by its own fields.
 */
package com.zalretro.passenger.currency

import com.google.gson.annotations.SerializedName

class Currency {
    @SerializedName("code")
    var code: String? = null
        private set

    @SerializedName("decimal_point_symbol")
    var decimalSymbol: DecimalSymbol? = null
        get() {
            if (field == null) {
                field = DecimalSymbol()
            }
            return field
        }
        private set

    @SerializedName("currency_symbol")
    var symbol: CurrencySymbol? = null
        get() {
            if (field == null) {
                field = CurrencySymbol()
            }
            return field
        }
        private set

    override fun equals(other: Any?) = when {
        this === other -> true
        // Requires the exact same runtime class, so a subclass instance is never equal.
        other?.javaClass != javaClass -> false
        else -> {
            other as Currency
            code == other.code && symbol == other.symbol && decimalSymbol == other.decimalSymbol
        }
    }

    /**
     * Uses the standard 31-multiplier combination of code, symbol and decimal symbol, matching the
     * fields that equals compares.
     */
    override fun hashCode() = 31 * (31 * (code?.hashCode() ?: 0) + (symbol?.hashCode() ?: 0)) + (decimalSymbol?.hashCode() ?: 0)

    inner class CurrencySymbol {
        @SerializedName("prepend")
        var prepend = false
            private set

        @SerializedName("value")
        var value: String? = null
            private set

        // Compares only prepend and value, so symbols from different Currency instances can be
        // equal.
        override fun equals(other: Any?) = other is CurrencySymbol && prepend == other.prepend && value == other.value

        override fun hashCode() = 31 * prepend.hashCode() + (value?.hashCode() ?: 0)
    }

    inner class DecimalSymbol {
        /**
         * Read from the JSON "position" key; defaults to 0 when it is absent.
         */
        @SerializedName("position")
        var decimalPlaces = 0
            private set

        @SerializedName("value")
        var value: String? = null
            private set

        override fun equals(other: Any?) = other is DecimalSymbol && decimalPlaces == other.decimalPlaces && value == other.value

        override fun hashCode() = 31 * decimalPlaces + (value?.hashCode() ?: 0)
    }
}
