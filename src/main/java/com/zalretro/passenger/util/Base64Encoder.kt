/*
 * Encodes bytes as single-line Base64, with NO_WRAP adding no line breaks.
 */
package com.zalretro.passenger.util

import android.util.Base64

internal object Base64Encoder {

    fun encode(bytes: ByteArray): String {
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }
}
