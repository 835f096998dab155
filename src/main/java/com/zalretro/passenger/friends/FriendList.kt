/*
 * Holds a Gson-mapped page of Facebook friends with their total count.
 */
package com.zalretro.passenger.friends

import com.google.gson.annotations.SerializedName
import com.zalretro.passenger.model2.FacebookFriend
import java.io.Serializable
import java.util.ArrayList

class FriendList : Serializable {

    @SerializedName("total_number")
    var total: Int = 0
        private set

    @SerializedName("items")
    private var friends: List<FacebookFriend>? = null

    /**
     * Returns a fresh empty list when items was absent, so callers never get null.
     */
    fun getFriends(): List<FacebookFriend> {
        return friends ?: ArrayList()
    }
}
