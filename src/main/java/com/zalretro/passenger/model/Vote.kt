/*
 * Gson model of an up or down vote on a voting id, with an optional comment; the enum values
 * serialize as "up" and "down".
 */
package com.zalretro.passenger.model

import com.google.gson.annotations.SerializedName

class Vote(
    @SerializedName(value = "voting_id")
    val votingId: String,
    @SerializedName(value = "vote")
    var vote: VoteType
) {
    @SerializedName(value = "comment")
    var comment: String? = null

    enum class VoteType {
        @SerializedName(value = "up")
        UP,
        @SerializedName(value = "down")
        DOWN
    }
}
