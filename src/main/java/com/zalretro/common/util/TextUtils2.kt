/*
 * Splits or trims comma-separated strings such as addresses. Only the first comma counts in
 * stripAfterComma and splitOnComma; limitParts splits on every comma. Null input passes through as
 * null.
 */
package com.zalretro.common.util

object TextUtils2 {

    fun stripAfterComma(input: String?): String? {
        var s = input

        // Example: "Main St, 4" gives "Main St"; the kept part is not trimmed.
        if (input != null && s!!.contains(",")) {
            s = s.substring(0, s.indexOf(","))
        }

        return s
    }

    class SplitParts {
        var first: String? = null
        var second: String = ""
    }

    fun splitOnComma(s: String?): SplitParts {
        return SplitParts().apply {
            first = s

            // With no comma, first keeps the untrimmed input and second stays "". Example: "Main
            // St, Apt 4" gives "Main St" and "Apt 4".
            if (s != null && s.contains(",")) {
                val firstPartIndex = s.indexOf(",")
                val firstPartStr   = s.substring(0, firstPartIndex)
                        first      = firstPartStr.trim()
                val secondPartStr  = s.substring(firstPartIndex + 1, s.length)
                        second     = secondPartStr.trim()
            }
        }
    }

    // Keeps at most `limit` comma-separated parts, trimmed and joined with ", "
    fun limitParts(input: String?, limit: Int): String? {
        var s = input

        if (s != null && s.contains(",")) {
            val sb = StringBuilder()
            val ss = s.split(",")
            // Example: "a, b ,c,d" with limit 2 gives four parts and t = min(3, 1) = 1, so the
            // result is "a, b". A limit of 0 or less makes the loop empty and returns "".
            val t  = Math.min(ss.size - 1, limit - 1)

            for (i in 0..t) {
                sb.append(ss[i].trim())
                if (i < t) {
                    sb.append(", ")
                }
            }

            s = sb.toString()
        }

        return s
    }
}
