package com.zalretro.passenger.util.shared.validator

import com.zalretro.common.validation.Validator
import java.util.Calendar

/**
 * A card expiry date "MM/YY" with a real month, not before the current month.
 */
class ExpiryDateValidator : Validator() {

    override fun isValid(s: String?): Boolean {
        val match = Regex("(\\d{2})/(\\d{2})").matchEntire(s ?: return false) ?: return false
        val month = match.groupValues[1].toInt()
        val year = 2000 + match.groupValues[2].toInt()
        val now = Calendar.getInstance()
        val current = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
        return month in 1..12 && year * 12 + month >= current
    }
}
