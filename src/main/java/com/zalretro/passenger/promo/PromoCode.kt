/*
 * Holds a promo code's terms as Gson reads them from JSON, and lets the object travel between
 * Android components as a Parcelable or a Serializable. The private Parcel constructor and
 * writeToParcel must handle the fields in the same order: usageLimit first, the enums as their
 * names, and nullable objects through writeSerializable. CREATOR rebuilds instances through that
 * constructor. The nested types are Serializable so that they can go through writeSerializable.
 * referralPassenger is left out of JSON and Java serialization but is carried through the Parcel.
 */
package com.zalretro.passenger.promo

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

open class PromoCode : Parcelable, Serializable {

    @SerializedName("_id") var id: String? = null

    @SerializedName("code") var code: String? = null

    @SerializedName("partner_id") var partnerId: String? = null

    /**
     * Gson builds this class through its no-arg constructor, so a missing "type" key leaves
     * FIXED_PRICE in place.
     */
    @SerializedName("type") var promocodeType = PromoType.FIXED_PRICE

    @SerializedName("amount") var amount: Int = 0

    @SerializedName("maximum_discount") var maximumDiscount: Int? = null

    /**
     * Starts as a UsageLimit with perUser 1, but JSON can still set it to null.
     */
    @SerializedName("usage_limit") var usageLimit: UsageLimit? = UsageLimit()

    @SerializedName("journey_type") var journeyType = JourneyType.ALL

    @SerializedName("date_end") var dateExpiry: Date? = null

    @SerializedName("stats") var stats: PromoStats? = null

    @SerializedName("geo_constrains") var geoConstrains: GeoConstraints? = null

    /**
     * Gson skips transient fields by default, and Java serialization skips them too, so only the
     * Parcel path keeps this value.
     */
    @Transient var referralPassenger: PromoUsage.ReferralPassenger? = null

    enum class PromoType {
        @SerializedName("fixed-discount") FIXED_DISCOUNT,

        @SerializedName("fixed-price") FIXED_PRICE,

        @SerializedName("discount") DISCOUNT
    }

    enum class JourneyType {
        @SerializedName("classic") CLASSIC,

        @SerializedName("pool") POOL,

        @SerializedName("all") ALL
    }

    constructor()

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any shift would put values
     * into the wrong fields. Each safe cast yields null when the stored object has another type.
     */
    private constructor(parcelIn: Parcel) : this() {
        usageLimit = parcelIn.readSerializable() as? UsageLimit

        id = parcelIn.readString()
        code = parcelIn.readString()
        partnerId = parcelIn.readString()
        // Enums come back by name, so the journeyType string must be read before the promocodeType
        // string.
        journeyType = JourneyType.valueOf(parcelIn.readString())
        promocodeType = PromoType.valueOf(parcelIn.readString())
        amount = parcelIn.readInt()
        // The boxed Int goes through writeSerializable so that null survives, unlike amount, which
        // is a plain readInt.
        maximumDiscount = parcelIn.readSerializable() as? Int
        dateExpiry = parcelIn.readSerializable() as? Date
        stats = parcelIn.readSerializable() as? PromoStats
        geoConstrains = parcelIn.readSerializable() as? GeoConstraints
        referralPassenger = parcelIn.readSerializable() as? PromoUsage.ReferralPassenger
    }

    fun hasDropOff(): Boolean {
        // True only when both geoConstrains and its dropoff address are present.
        return geoConstrains?.dropoff?.address != null
    }

    fun hasExpiry(): Boolean {
        return dateExpiry != null
    }

    val isReferral: Boolean
        get() = referralPassenger != null

    /**
     * The field order here must match the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(usageLimit)

        dest.writeString(id)
        dest.writeString(code)
        dest.writeString(partnerId)
        dest.writeString(journeyType.name)
        dest.writeString(promocodeType.name)
        dest.writeInt(amount)
        dest.writeSerializable(maximumDiscount)
        dest.writeSerializable(dateExpiry)
        dest.writeSerializable(stats)
        dest.writeSerializable(geoConstrains)
        dest.writeSerializable(referralPassenger)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PromoCode> = object : Parcelable.Creator<PromoCode> {
            override fun createFromParcel(`in`: Parcel): PromoCode {
                return PromoCode(`in`)
            }

            override fun newArray(size: Int): Array<PromoCode?> {
                return arrayOfNulls(size)
            }
        }
    }

    class PromoStats : Serializable {
        @SerializedName("used_count") var usedCount: Int? = null
        @SerializedName("applied_count") var appliedCount: Int? = null
        @SerializedName("current_total_cost") var currentTotalCost: Int? = null
    }

    class GeoConstraints(dropoff: GeoArea) : Serializable {
        @SerializedName("dropoff") var dropoff: GeoArea = dropoff
    }

    class GeoArea : Serializable {
        @SerializedName("address") var address: String? = null
        @SerializedName("place_id") var placeId: String? = null
        @SerializedName("radius") var radius: Int? = null
        @SerializedName("enable") var enable: Boolean? = null
    }

    class UsageLimit : Serializable {
        /**
         * One use per user unless the JSON says otherwise.
         */
        @SerializedName("per_user") var perUser = 1
    }
}
