/*
 * An input field for card numbers whose label color depends on focus and emptiness; once
 * updateState is called, its text is validated with a Luhn checksum plus a CardType length check.
 */
package com.zalretro.passenger.ui.view.edittext

import android.content.Context
import android.util.AttributeSet
import com.zalretro.common.validation.Validator
import com.zalretro.passenger.payment.CardType
import com.zalretro.passenger.util.ViewUtils

class CardEditText(context: Context, attrs: AttributeSet?) : CreditCardEditText(context, attrs) {

    override fun getTextColor(viewFocused: Boolean, selected: Boolean, empty: Boolean): Int {
        return ViewUtils.getLabelColor(viewFocused, empty)
    }

    fun updateState() {
        setTextValidator(CardNumberValidator())
    }

    private class CardNumberValidator : Validator() {

        private var checksum = 0

        /**
         * Sums Luhn digits from the right: "18" reversed is "81", giving 8 plus 1 doubled, so 10,
         * which passes if the length check also accepts it. A non-digit character counts as 0.
         */
        override fun isValid(text: String?): Boolean {
            if (text == null || text.isEmpty()) {
                return false
            }

            checksum = 0
            var i = 0

            for (s in text.trim().reversed()) {
                checksum += luhnDigit(s, i++ % 2 != 0) // luhn test doubles every second digit

            }

            return checksum % 10 == 0 && CardType.checkCardNumberLength(text)
        }

        /**
         * A doubled digit above 9 loses 9, so 7 becomes 14 and then 5.
         */
        private fun luhnDigit(temp: Char, second: Boolean): Int {
            var number = 0
            try {
                number = java.lang.Integer.parseInt(temp.toString())
            } catch (ignored: NumberFormatException) {
            }

            return if (second) { // double every second digit
                if (number * 2 > 9) number * 2 - 9 else number * 2
            } else {
                number
            }
        }
    }
}
