/*
 * Carries a transaction's id, status, amount and currency code, filled from JSON through the Gson
 * field names and passed between Android components as a Parcelable. writeToParcel and the private
 * Parcel constructor must handle the fields in the same order, and CREATOR calls that constructor
 * when reading.
 */
package com.zalretro.passenger.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PaymentTransaction() : Parcelable {

    @SerializedName("_id")
    var id: String? = null
        private set

    @SerializedName("status")
    var status: TransactionStatus? = null
        private set

    @SerializedName("amount")
    var amount: Int = 0
        private set

    @SerializedName("currency_code")
    var currencyCode: String? = null
        private set

    /**
     * Internal constructor to recreate object if parsed from Parcelable.
     */
    private constructor(source: Parcel) : this() {
        id = source.readString()
        // Status is written as its enum name or as null. A null leaves status unset, and a name
        // not found in TransactionStatus makes valueOf throw.
        source.readString()?.let { status = TransactionStatus.valueOf(it) }
        amount = source.readInt()
        currencyCode = source.readString()
    }

    /** {@inheritDoc} */
    override fun describeContents(): Int {
        return 0
    }

    /** {@inheritDoc} */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(id)
        dest?.writeString(status?.name)
        dest?.writeInt(amount)
        dest?.writeString(currencyCode)
    }

    enum class TransactionStatus {
        @SerializedName("FAILED")
        FAILED,
        @SerializedName("SUCCESS")
        SUCCESS;
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PaymentTransaction> =
                object : Parcelable.Creator<PaymentTransaction> {
                    override fun createFromParcel(source: Parcel): PaymentTransaction {
                        return PaymentTransaction(source)
                    }

                    // Returns an array of the requested size with every slot null, for the caller
                    // to fill.
                    override fun newArray(size: Int): Array<PaymentTransaction?> {
                        return arrayOfNulls(size)
                    }
                }
    }

}
