package com.zalretro.passenger.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.passenger.util.HexBitSetUtil
import java.util.BitSet

/**
 * What a partner area offers. `features` gives each choice key (`journey_types/classic`, …) its bits and
 * `configurations` lists the allowed combinations; both come as hexadecimal bit sets (see [HexBitSetUtil]).
 */
class AreaFeatures() : Parcelable {
    @SerializedName("features")
    private var featureHex: Map<String, String>? = null

    @SerializedName("configurations")
    private var configurationHex: List<String>? = null

    val features: Map<String, BitSet>
        get() = featureHex.orEmpty().mapValues { HexBitSetUtil.hexToBitSet(it.value) }

    /** Whether the choice (the bits of its keys) is part of an allowed combination. */
    fun isValid(configuration: BitSet): Boolean = configurationHex.orEmpty().any {
        val outside = configuration.clone() as BitSet
        outside.andNot(HexBitSetUtil.hexToBitSet(it))
        outside.isEmpty
    }

    private constructor(parcel: Parcel) : this() {
        val keys = parcel.createStringArrayList().orEmpty()
        val values = parcel.createStringArrayList().orEmpty()
        featureHex = keys.zip(values).toMap()
        configurationHex = parcel.createStringArrayList()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(featureHex.orEmpty().keys.toList())
        dest.writeStringList(featureHex.orEmpty().values.toList())
        dest.writeStringList(configurationHex)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AreaFeatures> = object : Parcelable.Creator<AreaFeatures> {
            override fun createFromParcel(parcel: Parcel) = AreaFeatures(parcel)

            override fun newArray(size: Int): Array<AreaFeatures?> = arrayOfNulls(size)
        }
    }
}
