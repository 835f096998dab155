package com.zalretro.common.validation

open class MinLengthValidator( private val minLength: Int) : Validator() {
    override fun isValid(s: String?): Boolean {
        // Null counts as length 0, so it passes only if minLength is 0 or less, or allowsEmpty
        // returns true.
        return (s?.length ?: 0) >= minLength || allowsEmpty()
    }

    /**
     * Optional entries pass validation even if the string is shorter than the required min length.
     *
     * @return true if this validator allows empty values, false otherwise.
     */
    open fun allowsEmpty(): Boolean {
        return false
    }
}
