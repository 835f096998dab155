/*
 * Queries drivers near a point through PASSENGER_GetDriversAround, sending latitude, longitude and
 * radius as parameters. When the body is non-null, the parsed driver list and pickup ETA reach the
 * Listener's onSuccess. An exception goes to onFailure, which returns false unless it is
 * overridden.
 */
package com.zalretro.passenger.controller.network.booking

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.c.Message
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.i.Response as ApiResponse
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import com.zalretro.passenger.model2.Driver
import java.lang.reflect.Type

class GetDriversAroundRequest(
    context: Context,
    parameters: Parameters,
    delegate: Listener
) : SplytBaseRequest<GetDriversAroundRequest.Parameters, GetDriversAroundRequest.ResponseData, GetDriversAroundRequest.Listener>(
    context,
    SplytEndpoint.PASSENGER_GetDriversAround,
    parameters,
    delegate
) {

    override fun getResponseDataType(): Type
        = object : TypeToken<ResponseData>() {}.type

    /**
     * All three fields default to 0.0, so any field the caller does not set is sent as zero; for
     * example, setting only latitude and longitude sends radius 0.0.
     */
    class Parameters : com.zalretro.network.c.Parameters() {
        @SerializedName("latitude")
        var latitude: Double = 0.0

        @SerializedName("longitude")
        var longitude: Double = 0.0

        @SerializedName("radius")
        var radius: Double = 0.0
    }

    class ResponseData : com.zalretro.network.c.Response {
        /**
         * Null when the drivers field is absent, which is different from an empty list.
         */
        @SerializedName("drivers")
        var drivers: List<Driver>? = null

        /**
         * Nullable, so an absent pickup_eta stays null instead of becoming 0.
         */
        @SerializedName("pickup_eta")
        var pickupEta: Long? = null
    }

    override fun onReceivedResponse(response: ApiResponse, data: ResponseData?) {
        data?.let { delegate?.onSuccess(it) }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        return delegate?.onFailure(exception) ?: false
    }

    abstract class Listener : Message() {
        abstract fun onSuccess(data: ResponseData)

        open fun onFailure(exception: NetworkException?): Boolean {
            return false
        }
    }
}
