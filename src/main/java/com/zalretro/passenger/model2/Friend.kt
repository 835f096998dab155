/*
 * Base for friends of any source, typed as MUTUAL_FRIEND users; the source defaults to FACEBOOK,
 * the only FriendSource value.
 */
package com.zalretro.passenger.model2

import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.User2
import java.io.Serializable

abstract class Friend(@SerializedName("source") val source: FriendSource = FriendSource.FACEBOOK) : PassengerBase(User2.UserType.MUTUAL_FRIEND), Serializable {
    enum class FriendSource {
        @SerializedName("facebook")
        FACEBOOK
    }
}
