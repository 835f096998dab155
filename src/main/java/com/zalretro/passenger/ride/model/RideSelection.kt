/*
 * Tracks the pickup and dropoff Places of a ride being set up, plus the chosen PPL location, an
 * optional future ride time, the invalid and error flags and the last API error, and saves them to
 * a Parcel. StopType chooses which Place the per-stop getters and setters touch, and any value
 * other than PICKUP means dropoff. The companion holds partner data shared by all instances: the
 * application partner, the current area partner and its area features. Its helpers derive the
 * referral, operating-area and payment flags from these.
 */
package com.zalretro.passenger.ride.model

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.model.Geocode
import com.zalretro.common.util.ParcelHelper
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.config.ApiError
import com.zalretro.passenger.model.AreaFeatures
import com.zalretro.passenger.model.location.PplLocation
import com.zalretro.passenger.model.partner.Partner
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.shared.AppComponents

class RideSelection() : Parcelable {

    /**
     * Both Places exist from construction and are never replaced except on unparcelling. getPickup
     * and getDropoff hand out these same objects, so callers mutate them in place.
     */
    private var pickup: Place = Place()
    private var dropoff: Place = Place()
    var isPickupPPLSelected: Boolean = false

    var ppl: PplLocation? = null
    var futureRideTime: Long? = null
    var isDropoffInvalid: Boolean = false
    var isPickupInvalid: Boolean = false
    var isUserSawError: Boolean = false
    var errorCode: ApiError? = null

    /**
     * Reads must mirror the write order in writeToParcel exactly. A null Place falls back to a new
     * Place, so pickup and dropoff stay non-null.
     */
    private constructor(parcel: Parcel) : this() {
        pickup = ParcelHelper.readParcelable(parcel, Place.CREATOR, pickup) ?: Place()
        dropoff = ParcelHelper.readParcelable(parcel, Place.CREATOR, dropoff) ?: Place()
        isPickupPPLSelected = ParcelHelper.readBoolean(parcel)
        ppl = ParcelHelper.readParcelable(parcel, PplLocation.CREATOR)
        futureRideTime = parcel.readLong()
        isDropoffInvalid = ParcelHelper.readBoolean(parcel)
        isPickupInvalid = ParcelHelper.readBoolean(parcel)
        isUserSawError = ParcelHelper.readBoolean(parcel)
        val error = parcel.readString()
        // A null string means no error. A name that is not in ApiError makes valueOf throw.
        errorCode = error?.let { ApiError.valueOf(it) }

        // A missing ride time is written as 0
        if (futureRideTime == 0L) {
            futureRideTime = null
        }
    }

    fun getPickup(): Place {
        return pickup
    }

    fun getDropoff(): Place {
        return dropoff
    }

    fun isLoadingState(type: StopType): Boolean {
        return getState(type) == LoadState.LOADING
    }

    /**
     * Identity comparison works for enum constants, and anything other than PICKUP selects the
     * dropoff Place.
     */
    fun getState(type: StopType): LoadState {
        return if (type === StopType.PICKUP) {
            pickup.state
        } else {
            dropoff.state
        }
    }

    fun getLocation(type: StopType): LatLng? {
        return if (type === StopType.PICKUP) {
            pickup.location
        } else {
            dropoff.location
        }
    }

    fun setState(type: StopType, state: LoadState) {
        if (type === StopType.PICKUP) {
            pickup.state = state
        } else {
            dropoff.state = state
        }
    }

    /**
     * Replaces the stop's location and address from the Geocode. Through Place.setAddress, a
     * changed address also drops that stop's extra address part.
     */
    fun setGeocode(type: StopType, geocode: Geocode) {
        if (type === StopType.PICKUP) {
            pickup.geocode = geocode
        } else {
            dropoff.geocode = geocode
        }
    }

    /**
     * The three clear methods never touch futureRideTime, the two invalid flags, isUserSawError or
     * errorCode.
     */
    fun clear() {
        isPickupPPLSelected = false
        pickup.clear()
        dropoff.clear()
        ppl = null
    }

    fun clearExceptPickup() {
        isPickupPPLSelected = false
        dropoff.clear()
        ppl = null
    }

    fun clearExceptDropoff() {
        isPickupPPLSelected = false
        pickup.clear()
        ppl = null
    }

    fun clearPPL() {
        ppl = null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(pickup, flags)
        dest.writeParcelable(dropoff, flags)
        ParcelHelper.writeBoolean(dest, isPickupPPLSelected)
        dest.writeParcelable(ppl, flags)
        dest.writeLong(futureRideTime ?: 0L)
        ParcelHelper.writeBoolean(dest, isDropoffInvalid)
        ParcelHelper.writeBoolean(dest, isPickupInvalid)
        ParcelHelper.writeBoolean(dest, isUserSawError)
        // Writes the enum name, or null, which the constructor turns back into an ApiError with
        // valueOf.
        dest.writeString(errorCode?.name)
    }

    companion object {

        /**
         * Checks applicationPartner, not the area partner set through setPartnerInfo. It returns
         * false when either partner or referral is null, or when the status is not ACTIVE.
         */
        fun isReferralPromoCodeFeatureEnabled(): Boolean {
            return applicationPartner?.referral?.status == Partner.Referral.ReferralStatus.ACTIVE
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<RideSelection> {
            override fun createFromParcel(parcel: Parcel) = RideSelection(parcel)
            override fun newArray(size: Int) = arrayOfNulls<RideSelection?>(size)
        }

        /**
         * Companion fields are shared by every RideSelection and are not written by writeToParcel.
         */
        var applicationPartner: Partner? = null

        private var partnerInner: Partner? = null

        var partnerFeature: AreaFeatures? = null

        fun clearOperatorInfo() {
            partnerInner = null
            partnerFeature = null
        }

        /**
         * Falls back to AppComponents.appComponent when no area partner is set, so the result is
         * never null.
         */
        fun getPartnerInfo(): Partner {
            return partnerInner ?: AppComponents.appComponent
        }

        /**
         * Passes non-null partners on to AppConfig.setLastPartnerInfo as well. Passing null clears
         * only the in-memory value.
         */
        fun setPartnerInfo(partner: Partner?) {
            partnerInner = partner
            partner?.let {
                AppConfig.setLastPartnerInfo(it)
            }
        }

        /**
         * The operating-area check rests only on an area partner being set, whereas hasPartnerInfo
         * also needs partnerFeature.
         */
        fun isInOperatingArea(): Boolean {
            return partnerInner != null
        }

        fun hasPartnerInfo(): Boolean {
            return partnerInner != null && partnerFeature != null
        }

        /**
         * Returns false when the partner or its flags are missing.
         */
        fun isPaymentMethodRequired(): Boolean {
            return partnerInner?.flags?.isOnlinePaymentMethodRequired ?: false
        }

        /**
         * Builds a new ChoiceConfiguration on each call instead of reading a stored choice, and
         * the card check below does the same.
         */
        fun isOnboardPaymentSupported(): Boolean {
            return ChoiceConfiguration().isAllowPaymentOnBoard
        }

        fun isOnboardCardPaymentSupported(): Boolean {
            return ChoiceConfiguration().isAllowPaymentOnBoardCard
        }

    }

}
