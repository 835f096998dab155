/*
 * A friend fixed to the FACEBOOK source, adding an is_silhouette flag only Gson sets.
 */
package com.zalretro.passenger.model2

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class FacebookFriend : Friend(source = Friend.FriendSource.FACEBOOK), Serializable {

    @SerializedName("is_silhouette")
    var isSilhouette: Boolean = false
        private set
}
