/*
 * Describes a partner as Gson parses it: identity, branding, currency, call-centre number, offered
 * car types, flags, pricing settings and referral promotion. As a Parcelable, its private Parcel
 * constructor reads fields in exactly the order writeToParcel writes them. Nested types go through
 * their own CREATORs. The two @Transient fields are skipped by Gson and are not parcelled, so they
 * only keep values that callers set directly.
 */
package com.zalretro.passenger.model.partner

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.common.util.ParcelHelper

class Partner : Parcelable {

    /**
     * A Partner rebuilt from a Parcel always has this as null, even if the sender had areas.
     */
    @Transient
    var partnerAreas: List<PartnerArea>? = null

    @SerializedName("partner_id")
    var partnerId: String? = null
        private set

    @SerializedName("display_name")
    var displayName: String? = null
        private set

    @SerializedName("logo")
    var logo: String? = null
        private set

    @SerializedName("currency_code")
    var currencyCode: String? = null
        private set

    @SerializedName("call_center")
    var phoneNumber: String? = null
        private set

    @SerializedName("car_types")
    var carTypes: List<CarType>? = null
        private set

    @Transient
    var partnerLight: PartnerLight? = null

    @SerializedName("flags")
    var flags: PartnerFlags? = null
        private set

    @SerializedName("settings")
    var settings: Settings? = null
        get() {
            // Replaces a missing settings object with a default Settings whose prices are 0, so
            // the getter never returns null. Gson leaves the field null when the key is absent,
            // and the first get fills it in.
            if (field == null) {
                field = Settings()
            }
            return field
        }
        private set

    @SerializedName("referral_promo_code")
    var referral: Referral? = null

    constructor()

    private constructor(parcel: Parcel) : this() {
        partnerId = parcel.readString()
        displayName = parcel.readString()
        logo = parcel.readString()
        currencyCode = parcel.readString()
        phoneNumber = parcel.readString()
        // Always yields a non-null ArrayList, so a null carTypes on the sending side arrives as an
        // empty list.
        carTypes = ArrayList<CarType>().apply {
            parcel.readTypedList(this, CarType.CREATOR)
        }
        flags = ParcelHelper.readParcelable(parcel, PartnerFlags.CREATOR)
        settings = ParcelHelper.readParcelable(parcel, Settings.CREATOR)
        referral = ParcelHelper.readParcelable(parcel, Referral.CREATOR)
    }

    /**
     * True only when logo is non-null and has at least one character.
     */
    fun hasLogo() = !logo.isNullOrEmpty() && logo!!.length > 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(partnerId)
        dest.writeString(displayName)
        dest.writeString(logo)
        dest.writeString(currencyCode)
        dest.writeString(phoneNumber)
        dest.writeTypedList(carTypes)
        // this.flags is the PartnerFlags property, while the bare flags is the write-flags
        // parameter that shadows it.
        dest.writeParcelable(this.flags, flags)
        // Goes through the settings getter, so a non-null Settings is always written, with zero
        // prices when none was parsed.
        dest.writeParcelable(settings, flags)
        dest.writeParcelable(referral, flags)
    }

    override fun describeContents() = 0

    /**
     * Prices are held as plain Ints. Each stays 0 when the JSON omits it, because Gson builds the
     * object through the no-argument constructor. The parcel order is pricePerKm, then
     * minimumPrice.
     */
    class Settings : Parcelable {

        @SerializedName("price_per_kilometer")
        var pricePerKm: Int = 0
            private set

        @SerializedName("minimum_price")
        var minimumPrice: Int = 0
            private set

        constructor()

        private constructor(parcel: Parcel) : this() {
            pricePerKm = parcel.readInt()
            minimumPrice = parcel.readInt()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(pricePerKm)
            dest.writeInt(minimumPrice)
        }

        override fun describeContents() = 0

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Settings> = object : Parcelable.Creator<Settings> {

                override fun createFromParcel(parcel: Parcel) = Settings(parcel)

                override fun newArray(size: Int): Array<Settings?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Unlike the other models, its properties have public setters. status is parcelled by constant
     * name, such as ACTIVE, while JSON uses the lowercase names from the enum annotations, such as
     * active.
     */
    class Referral : Parcelable {

        @SerializedName("status")
        var status: ReferralStatus? = null

        @SerializedName("type")
        var type: String? = null

        @SerializedName("journey_type")
        var journeyType: String? = null

        @SerializedName("amount")
        var amount: String? = null

        constructor()

        private constructor(parcel: Parcel) : this() {
            // A null name leaves status null, and any name other than ACTIVE or INACTIVE makes
            // valueOf throw.
            parcel.readString()?.let { status = ReferralStatus.valueOf(it) }
            type = parcel.readString()
            journeyType = parcel.readString()
            amount = parcel.readString()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(status?.name)
            dest.writeString(type)
            dest.writeString(journeyType)
            dest.writeString(amount)
        }

        override fun describeContents() = 0

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Referral> = object : Parcelable.Creator<Referral> {

                override fun createFromParcel(source: Parcel): Referral = Referral(source)

                override fun newArray(size: Int): Array<Referral?> = arrayOfNulls(size)
            }
        }

        enum class ReferralStatus {
            @SerializedName("active")
            ACTIVE,

            @SerializedName("inactive")
            INACTIVE
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Partner> = object : Parcelable.Creator<Partner> {

            override fun createFromParcel(parcel: Parcel) = Partner(parcel)

            override fun newArray(size: Int): Array<Partner?> = arrayOfNulls(size)
        }
    }
}
