/*
 * Represents one passenger's place in a journey: invitation status, payment references, the
 * passenger profile, mutual friends and an incoming payment transaction. It is parsed by Gson and
 * passed between components as a Parcelable. Passenger and mutual friends are never null to
 * callers, because their getters return fresh empty objects in place of null. Parcelling writes
 * and reads the fields in one shared order, using Java serialization for the profile and friends
 * and Parcelable for the payment.
 */
package com.zalretro.passenger.booking.estimate

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zalretro.common.util.ParcelHelper
import com.zalretro.passenger.friends.FriendList
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.payment.PaymentTransaction

class JourneyPassenger : Parcelable {

	@get:JvmName("getId")
	@SerializedName("_id")
	var id: String? = null
		private set

	@get:JvmName("getInvitationStatus")
	@SerializedName("invitation_status")
	var invitationStatus: String? = null
		private set

	@get:JvmName("getPaymentId")
	@SerializedName("payment_id")
	var paymentId: String? = null
		private set

	/**
	 * The default Passenger is built on each read and not stored, so two reads of a null field
	 * give distinct objects.
	 */
	@get:JvmName("getPassenger")
	@SerializedName("passenger")
	var passenger: Passenger? = null
		get() = field ?: Passenger()
		private set

	@get:JvmName("getMutualFriends")
	@SerializedName("mutual_friends")
	var mutualFriends: FriendList? = null
		get() = field ?: FriendList()
		private set

	@get:JvmName("getPaymentIn")
	@SerializedName("payin")
	var paymentIn: PaymentTransaction? = null
		private set

	fun hasPaymentIn(): Boolean {
		return paymentIn != null
	}

	fun hasPassenger(): Boolean {
		return passenger != null
	}

	// -------------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------------

	constructor()

	// -------------------------------------------------------------------------
	// Parcelable implementation
	// -------------------------------------------------------------------------

	override fun describeContents() = 0

	/**
	 * Because the getters substitute defaults, a null passenger or friend list is parcelled as an
	 * empty object and comes back non-null.
	 */
	override fun writeToParcel(parcel: Parcel?, flags: Int) {
		parcel?.writeString(id)
		parcel?.writeString(invitationStatus)
		parcel?.writeString(paymentId)
		parcel?.writeSerializable(passenger)
		parcel?.writeSerializable(mutualFriends)
		parcel?.writeParcelable(paymentIn, flags)
	}

	/**
	 * Reads must follow writeToParcel's order: three strings, two serializables, then the payment
	 * parcelable.
	 */
	private constructor(parcel: Parcel) : this() {
		parcel.also {
			id = it.readString()
			invitationStatus = it.readString()
			paymentId = it.readString()
			passenger = it.readSerializable() as? Passenger

			mutualFriends = it.readSerializable() as? FriendList
			paymentIn = ParcelHelper.readParcelable(it, PaymentTransaction.CREATOR)
		}
	}

	companion object {
		@JvmField
		@Suppress("UNUSED")
		val CREATOR: Parcelable.Creator<JourneyPassenger> = object : Parcelable.Creator<JourneyPassenger> {

			override fun createFromParcel(parcel: Parcel): JourneyPassenger {
				return JourneyPassenger(parcel)
			}

			override fun newArray(size: Int): Array<JourneyPassenger?> {
				return arrayOfNulls(size)
			}

		}
	}
}
