/*
 * Converts a hex string into a BitSet. The string is first parsed into bytes, and then each byte's
 * bits are written in order, least significant first. The byte array starts with an extra zero
 * byte, so bits 0–7 of the result are always clear and the first hex pair lands at bit 8.
 */
package com.zalretro.passenger.util

import java.util.BitSet

object HexBitSetUtil {

    fun hexToBitSet(hexString:String):BitSet
    {
        return bytesToBitSet(hexToBytes(hexString))
    }

    private fun bytesToBitSet(bytes: ByteArray):BitSet
    {
        // Bit i*8+k holds bit k of byte i. For example, byte 0x05 at index 1 sets bits 8 and 10.
        var bits = BitSet(bytes.size * 8)
        var i = 0
        for(byte in bytes)
            byte.toInt().let { byteInt ->
                for (`in` in 0..7)
                    bits.set(i++, byteInt shr `in` and 1 != 0)
            }
        return bits
    }

    private fun hexToBytes(hexString: String):ByteArray
    {
        // Allocates one byte per hex pair, rounded up, plus the leading zero byte: "ABC" gets
        // (3+1)/2+1 = 3 bytes.
        val resultBytes = ByteArray((hexString.length + 1) / 2 + 1)

        resultBytes[0] = 0
        parseHexInto(hexString, resultBytes)
        return resultBytes
    }

    private fun parseHexInto(hexString: String, resultBytes: ByteArray) {
        var hexString = hexString
        val length = hexString.length

        // An odd length gets a leading "0", so "ABC" parses as the pairs 0A and BC.
        val needsPadding = length % 2 != 0
        if (needsPadding) hexString = "0" + hexString

        // steps over the original length; the padded string always has the second digit
        for (a in 0..length - 1 step 2) {
            // Adds one so the bytes start after the leading zero byte.
            val pos = a / 2 + 1
            resultBytes[pos] = ((Character.digit(hexString[a], 16) shl 4)
                    or (Character.digit(hexString[a + 1], 16) and 0xFF)).toByte()
        }
    }
}
