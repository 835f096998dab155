/*
 * Extension functions on Parcel write maps as a count followed by each key then its value, and
 * write booleans as the ints 1 or 0. The matching reads take values back in that same order, so a
 * reader must mirror the writer call for call. readParcelable expects a string marker before the
 * object's data. The writers accept a null Parcel and then write nothing. ParcelHelper exposes the
 * same calls as plain functions for Java callers.
 */
package com.zalretro.common.util

import android.os.Parcel
import android.os.Parcelable

// Parcelable helper functions.

private const val UNSET_INT = -333999
private const val UNSET_LONG = -333999L
private const val UNSET_DOUBLE = -333999.0

fun <T : Parcelable?> Parcel.readParcelable(creator: Parcelable.Creator<T>, defaultValue: T? = null): T? {
    // A null marker means nothing follows, so defaultValue is returned without touching the
    // creator; any non-null string means the creator's data comes next.
    val indicator = this.readString()
    return if (indicator != null) {
        creator.createFromParcel(this)
    } else defaultValue
}

fun <K, V> Parcel.readMap(readKey: () -> K, readValue: () -> V): Map<K, V> {
    // A null map was written as a count of 0, so it reads back as an empty map, not null.
    val size = this.readInt()
    val map = HashMap<K, V>(size)

    for (i in 0 until size) {
        // Key is read before value in each round, mirroring writeMap; a repeated key keeps the
        // last value read.
        map.put(readKey(), readValue())
    }

    return map
}

fun <K, V> Parcel?.writeMap(map: Map<K, V>?, writeKey: (K) -> Unit, writeValue: (V) -> Unit) {
    this?.run {
        val size = map?.size ?: 0
        this.writeInt(size)

        map?.forEach {
            writeKey(it.key)
            writeValue(it.value)
        }
    }
}

fun Parcel.readStringMap(): Map<String, String> =
    this.readMap({ this.readString() }, { this.readString() })


fun Parcel?.writeStringMap(map: Map<String, String>?) =
    this.writeMap(map, { this?.writeString(it) }, { this?.writeString(it) })


/**
 * Any stored int other than 1, not just 0, reads back as false.
 */
fun Parcel.readBoolean(): Boolean = this.readInt() == 1


fun Parcel?.writeBoolean(b: Boolean) {
    this?.writeInt(if (b) 1 else 0)
}

/**
 * The functions above, called the Java way: ParcelHelper.readBoolean(parcel) …
 */
object ParcelHelper {
    fun <T : Parcelable?> readParcelable(parcel: Parcel, creator: Parcelable.Creator<T>, defaultValue: T? = null): T? =
        parcel.readParcelable(creator, defaultValue)
    fun <K, V> readMap(parcel: Parcel, readKey: () -> K, readValue: () -> V) = parcel.readMap(readKey, readValue)
    fun <K, V> writeMap(parcel: Parcel?, map: Map<K, V>?, writeKey: (K) -> Unit, writeValue: (V) -> Unit) =
        parcel.writeMap(map, writeKey, writeValue)
    fun readBoolean(parcel: Parcel): Boolean = parcel.readInt() == 1
    fun writeBoolean(parcel: Parcel?, b: Boolean) = parcel.writeBoolean(b)
}
