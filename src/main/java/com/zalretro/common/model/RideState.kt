/*
 * States of a ride as read by Gson. Constants annotated with @SerializedName match those lowercase
 * JSON values. The others carry no annotation, so Gson matches them only by their exact constant
 * names.
 */
package com.zalretro.common.model

import com.google.gson.annotations.SerializedName

enum class RideState {
    @SerializedName("idle")
    IDLE,

    @SerializedName("searching_for_pool")
    SEARCHING_FOR_POOL,

    @SerializedName("waiting_for_pool_answer")
    WAITING_FOR_POOL_ANSWER,

    @SerializedName("considering_pool_offer")
    CONSIDERING_POOL_OFFER,

    CONSIDERING_FARE_SPLIT_OFFER,

    SEARCHING_FOR_DRIVER,
    WAITING_FOR_DRIVER,
    DRIVER_HAS_ARRIVED,

    @SerializedName("on_board")
    ON_BOARD,

    ON_BOARD_POOL_OFFER_RECEIVED,
    ON_BOARD_POOL_OFFER_SENT,

    @SerializedName("voting")
    VOTING,

    @SerializedName("canceled")
    CANCELED,

    HOLY_SHIT_WTF_NEED_RECOVERY,
    UNKNOWN
}
