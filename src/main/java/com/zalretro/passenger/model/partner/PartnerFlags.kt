/*
 * Holds a partner's boolean switches plus an application string. Gson parses them from the
 * snake_case keys in the annotations, and they are parcelled field by field. A key missing from
 * the JSON keeps its default, false for each switch and null for application, because Gson builds
 * the object through the no-argument constructor.
 */
package com.zalretro.passenger.model.partner

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.common.util.ParcelHelper

class PartnerFlags : Parcelable {

    @SerializedName("onboard_requires_online_payment_method")
    var isOnlinePaymentMethodRequired: Boolean = false
        private set

    @SerializedName("onboard_payment_enabled_by_default")
    var isOnBoardEnabled: Boolean = false
        private set

    @SerializedName("uses_transition_online_to_cash")
    var isTransitionOnlineToCashUsed: Boolean = false
        private set

    @SerializedName("uses_pickup_calibration_hack")
    var isPickupCalibrationHackUsed: Boolean = false
        private set

    @SerializedName("uses_driver_payouts")
    var isUsingDriverPayouts: Boolean = false
        private set

    @SerializedName("uses_driver_app")
    var isDriverAppUsed: Boolean = false
        private set

    /**
     * The only non-boolean value here, and a null value round-trips through the parcel as null.
     */
    @SerializedName("application")
    var application: String? = null
        private set

    constructor()

    /**
     * Reads the six booleans through ParcelHelper.readBoolean in the same sequence that
     * writeToParcel writes them with ParcelHelper.writeBoolean, then reads application. A new flag
     * must go in at the same position on both sides, or every later value shifts.
     */
    private constructor(parcel: Parcel) : this() {
        isOnlinePaymentMethodRequired = ParcelHelper.readBoolean(parcel)
        isOnBoardEnabled = ParcelHelper.readBoolean(parcel)
        isTransitionOnlineToCashUsed = ParcelHelper.readBoolean(parcel)
        isPickupCalibrationHackUsed = ParcelHelper.readBoolean(parcel)
        isUsingDriverPayouts = ParcelHelper.readBoolean(parcel)
        isDriverAppUsed = ParcelHelper.readBoolean(parcel)
        application = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelHelper.writeBoolean(dest, isOnlinePaymentMethodRequired)
        ParcelHelper.writeBoolean(dest, isOnBoardEnabled)
        ParcelHelper.writeBoolean(dest, isTransitionOnlineToCashUsed)
        ParcelHelper.writeBoolean(dest, isPickupCalibrationHackUsed)
        ParcelHelper.writeBoolean(dest, isUsingDriverPayouts)
        ParcelHelper.writeBoolean(dest, isDriverAppUsed)
        dest.writeString(application)
    }

    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PartnerFlags> = object : Parcelable.Creator<PartnerFlags> {

            override fun createFromParcel(parcel: Parcel) = PartnerFlags(parcel)

            override fun newArray(size: Int): Array<PartnerFlags?> = arrayOfNulls(size)
        }
    }
}
