/*
 * Models a phone number that Gson reads from JSON and that can also pass through a Parcel or Java
 * serialization. The dial code and the local number are kept apart, and display strings are built
 * from them. fullNumber puts "+" and the dial code before the raw number. fullNumberByCountryCode
 * first looks up the country in the cached application config and formats the number by that
 * country's two-letter code. isVerified is transient, so Gson and Java serialization skip it, but
 * it still travels in the Parcel.
 */
package com.zalretro.passenger.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import android.telephony.PhoneNumberUtils
import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Identifiable
import com.zalretro.common.util.IntentUtils
import com.zalretro.common.util.ParcelHelper
import com.zalretro.passenger.cache.ApplicationConfigCache
import java.io.Serializable
import java.util.Date

class PhoneNumber : Identifiable, Parcelable, Serializable {
    @SerializedName(value = "_id")
    @get:JvmName("id") @set:JvmName("id") var id: String? = null
    override fun getId() = id
    override fun setId(id: String?) {
        this.id = id
    }

    @SerializedName(value = "country_code")
    var countryCode: String? = null

    @SerializedName(value = "number")
    var number: String? = null

    @Transient
    var isVerified: Boolean = false

    @SerializedName(value = "created")
    var dateCreated: Date? = null

    val countryCodeObject: CountryConfig?
        get() = ApplicationConfigCache.get().getCountryWithDialCode(countryCode)

    val fullNumber: String
        get() = fullNumberFor(number)

    val fullNumberByCountryCode: String
        get() = countryCodeObject?.alpha2?.let {
            fullNumberFor(format(it))
        } ?: fullNumber

    @SuppressLint("NewAPI")
    private fun format(countryCode: String): String? {
        // The overload that takes a country code exists only from Lollipop, so older devices use
        // the single-argument form.
        return if (IntentUtils.isLollipopOrNewer) {
            PhoneNumberUtils.formatNumber(number, countryCode)
        } else {
            PhoneNumberUtils.formatNumber(number)
        }
    }

    private fun fullNumberFor(number: String?): String {
        // For example, countryCode "1" and number "5550100" give "+1 5550100".
        return String.format("+%s %s", countryCode, number)
    }

    constructor()

    constructor(countryCode: String?, number: String) : this() {
        this.countryCode = countryCode
        this.number = number
    }

    constructor(countryCode: CountryConfig?, number: String) : this(countryCode?.dial, number)

    /**
     * Reads fields in exactly the order writeToParcel writes them, and the two must change
     * together.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        countryCode = parcel.readString()
        number = parcel.readString()
        this.isVerified = ParcelHelper.readBoolean(parcel)
        dateCreated = parcel.readSerializable() as Date?
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(id)
        dest?.writeString(countryCode)
        dest?.writeString(number)
        dest?.let { ParcelHelper.writeBoolean(it, isVerified) }
        dest?.writeSerializable(dateCreated)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PhoneNumber> {
            override fun createFromParcel(parcel: Parcel): PhoneNumber {
                return PhoneNumber(parcel)
            }

            override fun newArray(size: Int): Array<PhoneNumber?> {
                return arrayOfNulls(size)
            }
        }
    }
}
