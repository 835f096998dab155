/*
 * Base user profile, mapped from JSON by Gson and Serializable, with userType fixed at
 * construction. The stats, flags and votes objects are created empty on first access, so their
 * getters never return null even when the JSON lacked them. Two users are equal, and hash alike,
 * when id and userType match.
 */
package com.zalretro.common.model

import com.google.gson.annotations.SerializedName
import com.zalretro.common.util.StringHelper
import java.io.Serializable

abstract class User2 constructor(@field:SerializedName("userType") val userType: UserType) :
    Serializable {
    @SerializedName("_id")
    var id: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("first_name")
    var firstName: String? = null

    @SerializedName("last_name")
    var lastName: String? = null

    @SerializedName("profile_picture")
    var profilePhotoURL: String? = null

    @SerializedName("gender")
    var gender: Gender? = null

    /**
     * A blank or null last name leaves only the first name; for example "ann" and "lee" give "ann
     * lee" before capitalizing, while "ann" and " " give "ann".
     */
    val fullName:String?
        get() {
            val str = if (lastName?.isNotBlank() == true)
                "${firstName} ${lastName}"
            else firstName
            return StringHelper.capitalizeWords(str)
        }
    @SerializedName("rating")
    var rating: Double? = null
        protected set

    /* Override in subclasses */
    open fun getNumberOfPoolRides(): Int =
        getStats().getNumberOfJourneys()

    /**
     * Empty stats report 0 journeys, so getNumberOfPoolRides then returns 0.
     */
    @SerializedName("stats")
    private var stats: Stats? = null
    fun getStats(): Stats {
        if (null == stats) stats = Stats()
        return stats!!
    }

    @SerializedName("flags")
    private var flags: Flags? = null
    fun getFlags(): Flags {
        if (null == flags) flags = Flags()
        return flags!!
    }
    val isLinkedWithFacebook: Boolean
        get() = getFlags().isFacebookLinked()

    @SerializedName("votes")
    private var votes: Votes? = null
    fun getVotes(): Votes {
        if (null == votes) votes = Votes()
        return votes!!
    }

    /**
     * Shows the rating as a whole percent: 0.87 gives "87%", and a null rating gives "0%".
     */
    val ratingStr: String
        get() {
            return String.format("%.0f%%", (rating ?: 0.0) * 100)
        }

    /* Override in subclasses */
    open fun hasPersonalInformation(): Boolean =
        !firstName.isNullOrEmpty() && !lastName.isNullOrEmpty()

    fun hasGender(): Boolean =
        null != gender

    fun hasProfilePhotoURL(): Boolean =
        !profilePhotoURL.isNullOrEmpty()

    /**
     * Two users with null ids and the same userType count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            null == other -> false
            other !is User2 -> false
            else -> {
                id == other.id &&
                        userType == other.userType
            }
        }
    }

    override fun hashCode(): Int {
        var result = if (null != id) id.hashCode() else 0
        result = 31 * result + userType.hashCode()

        return result
    }

    /**
     * MATCH and MUTUAL_FRIEND have no JSON name and are matched by constant name.
     */
    enum class UserType {
        @SerializedName("driver")
        DRIVER,

        @SerializedName("passenger")
        PASSENGER,

        MATCH,

        MUTUAL_FRIEND
    }

    enum class Gender {
        UNKNOWN,

        @SerializedName("male")
        MALE,

        @SerializedName("female")
        FEMALE,

        @SerializedName("other")
        OTHER
    }

    inner class Stats : Serializable {
        @SerializedName("number_of_journeys")
        private var numJourneys = 0

        @SerializedName("number_of_pool_journeys")
        private var numPooledJourneys = 0
        fun getNumberOfJourneys(): Int {
            return numJourneys
        }
    }

    class Flags : Serializable {
        fun isFacebookLinked(): Boolean {
            return isFacebookLinked
        }

        @SerializedName("is_facebook_linked")
        private var isFacebookLinked = false
    }

    inner class Votes : Serializable {
        @SerializedName("up")
        private var up = 0

        @SerializedName("down")
        private var down = 0
    }
}
