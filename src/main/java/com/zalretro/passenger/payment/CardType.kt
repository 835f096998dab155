/*
 * Finds a card's brand from its leading digits and checks whether its digit count fits that brand.
 * Non-digits are stripped first, so spaced input works. Brands are tried in declaration order and
 * the first match wins. UNKNOWN has no prefixes and is the fallback, allowing 12 to 19 digits.
 */
package com.zalretro.passenger.payment

import com.google.gson.annotations.SerializedName
import fr.airweb.lestaxisbleus.R

/**
 * Card brands, told apart by the first digits of the number (IIN ranges), with the lengths each allows
 * and the icon shown for it.
 */
enum class CardType(private val prefixes: List<IntRange>, private val lengths: IntRange, val iconResourceId: Int, val logoId: Int = NO_LOGO) {
    @SerializedName("amex")
    AMEX(listOf(34..34, 37..37), 15..15, R.drawable.icon_card_amex, R.drawable.icon_card_amex),
    @SerializedName("diners")
    DINERS(listOf(300..305, 36..36, 38..39), 14..19, R.drawable.icon_card_default),
    @SerializedName("discover")
    DISCOVER(listOf(6011..6011, 644..649, 65..65), 16..19, R.drawable.icon_card_default),
    @SerializedName("mastercard")
    MASTERCARD(listOf(51..55, 2221..2720), 16..16, R.drawable.icon_card_mastercard, R.drawable.icon_card_mastercard),
    @SerializedName("jcb")
    JCB(listOf(3528..3589), 16..19, R.drawable.icon_card_default),
    @SerializedName("maestro")
    MAESTRO(listOf(50..50, 56..69), 12..19, R.drawable.icon_card_default),
    @SerializedName("visa")
    VISA(listOf(4..4), 13..19, R.drawable.icon_card_visa, R.drawable.icon_card_visa),
    @SerializedName("unknown")
    UNKNOWN(emptyList(), 12..19, R.drawable.icon_card_default);

    val logoLargeId: Int
        get() = logoId

    /**
     * Each range is compared with as many leading digits as its lower bound has: for 2221..2720
     * four digits are read, so "2500…" gives 2500, which is inside. A number shorter than the
     * prefix never matches.
     */
    private fun matches(digits: String): Boolean = prefixes.any { range ->
        val length = range.first.toString().length
        digits.length >= length && digits.substring(0, length).toInt() in range
    }

    companion object {
        const val NO_LOGO = -1

        @JvmStatic
        fun getTypeFromNumber(number: String?): CardType {
            val digits = number.orEmpty().filter { it.isDigit() }
            // Where ranges overlap, order decides: "6512…" fits both DISCOVER's 65 and MAESTRO's
            // 56..69, and DISCOVER wins because it is declared first. Null or empty input gives
            // UNKNOWN.
            return values().firstOrNull { it != UNKNOWN && it.matches(digits) } ?: UNKNOWN
        }

        @JvmStatic
        fun checkCardNumberLength(number: String?): Boolean {
            val digits = number.orEmpty().filter { it.isDigit() }
            // A 15-digit number starting with 37 is AMEX and passes, but 16 digits fails. Empty
            // input is UNKNOWN with length 0, so the result is false.
            return digits.length in getTypeFromNumber(digits).lengths
        }
    }
}
