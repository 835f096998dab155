/*
 * Provides null-tolerant string helpers for looking up string resources by name, parsing ints with
 * a fallback of 0, and title-casing words.
 */
package com.zalretro.common.util

import android.content.Context
import android.util.Log

/**
 * Helper class for common String operations.
 */
object StringHelper {

    fun getStringResource(context: Context?, stringId: String): String? {
        // getIdentifier returns 0 for an unknown name, so that case yields null here instead of
        // reaching getString.
        return context?.resources?.getIdentifier(stringId, "string", context.packageName)?.takeIf { it != 0 }?.let {
            context.getString(it)
        }
    }


    /**
     * Null or unparsable input gives 0; parseInt does not trim, so " 7" is logged and gives 0.
     */
    fun parseIntOrDefault(s: String?): Int =
        s?.let {
            try {
                Integer.parseInt(s)
            } catch (e: NumberFormatException) {
                Log.e("StringUtil", String.format("Could not format %s as integer", s), e)
                null
            }
        } ?: 0


    fun capitalizeWords(str: String?): String? {

        if (str.isNullOrEmpty()) {
            return str
        }
        var s = str!!
        var prev = true
        val strArray = s.toCharArray()
        val e = strArray.size
        for (i in 0 until e) {
            val curr = strArray[i]
            // Only the first character after whitespace, or at the start, is title-cased, and the
            // rest is left as is, so "hELLO world" becomes "HELLO World".
            if (Character.isWhitespace(curr)) {
                prev = true
            } else if (prev) {
                strArray[i] = Character.toTitleCase(curr)
                prev = false
            }
        }
        s = String(strArray)
        return s
    }
}
