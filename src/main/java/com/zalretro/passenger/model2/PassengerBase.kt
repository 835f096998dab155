/*
 * Adds helpers shared by passenger types to User2. These are a mutual friends list created on
 * demand, a localized gender label, and the rating as a whole percentage string.
 */
package com.zalretro.passenger.model2

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.User2
import com.zalretro.common.model.User2.Gender
import com.zalretro.common.model.User2.UserType
import com.zalretro.passenger.friends.FriendList
import fr.airweb.lestaxisbleus.R
import java.io.Serializable

abstract class PassengerBase(userType: UserType) : User2(userType), Serializable {

    @SerializedName("mutual_friends")
    private var mutualFriendsField: FriendList? = null
    /**
     * Unlike Passenger.current, the FriendList created here is stored, so later reads return the
     * same instance.
     */
    var mutualFriends: FriendList?
        get() {
            if (mutualFriendsField == null) {
                mutualFriendsField = FriendList()
            }
            return mutualFriendsField
        }
        set(value) {
            mutualFriendsField = value
        }

    /**
     * Gives "" when context is null. A null gender uses the generic label, and an unmatched value
     * uses the unknown label.
     */
    fun getGenderString(context: Context?): String {
        if (gender == null) {
            return context?.getString(R.string.generic_gender) ?: ""
        }
        val abbr = when (gender) {
            Gender.MALE -> context?.getString(R.string.generic_gender_male)
            Gender.FEMALE -> context?.getString(R.string.generic_gender_female)
            Gender.OTHER -> context?.getString(R.string.generic_gender_other)
            else -> context?.getString(R.string.generic_unknown)
        }
        return abbr ?: ""
    }

    /**
     * Example: 0.876 becomes 87.6, and toInt truncates it to "87". A null rating gives "0".
     */
    fun getRatingWithoutPercent(): String {
        val rating = (rating ?: 0.0) * 100
        return String.format("%d", rating.toInt())
    }

    override fun hasPersonalInformation(): Boolean {
        val base = hasProfilePhotoURL()
        return super.hasPersonalInformation()
    }
}
