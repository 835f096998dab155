/*
 * Starts a driver search for a passenger booking, sending pickup, dropoff, payment id, departure
 * time, booking configuration and flags. Because the constructor is private, callers must use one
 * of the two factories: createClassic targets the driver-lookup endpoint and createPool the
 * pool-lookup endpoint. Both share the same Parameters, Listener and response handling. A parsed
 * ResponseData goes to the listener's onSuccess, and an exception goes to onFailure.
 */
package com.zalretro.passenger.controller.network.booking

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.common.model.Geocode
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.i.Response
import com.zalretro.network.c.Message
import com.zalretro.network.c.Parameters as RequestParameters
import com.zalretro.network.c.Response as ResponseModel
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import com.zalretro.passenger.booking.BookingRequest
import com.zalretro.passenger.booking.BookingStatus
import java.lang.reflect.Type
import java.util.Date

class SearchDriverRequest private constructor(
    context: Context,
    endpoint: SplytEndpoint,
    parameters: Parameters,
    delegate: Listener
) : SplytBaseRequest<SearchDriverRequest.Parameters, SearchDriverRequest.ResponseData, SearchDriverRequest.Listener>(
    context,
    endpoint,
    parameters,
    delegate
) {
    companion object {
        fun createClassic(context: Context, parameters: Parameters, delegate: Listener) =
            SearchDriverRequest(context, SplytEndpoint.PASSENGER_DriverLookup_Create, parameters, delegate)

        fun createPool(context: Context, parameters: Parameters, delegate: Listener) =
            SearchDriverRequest(context, SplytEndpoint.PASSENGER_PoolLookup_Create, parameters, delegate)
    }

    // OVERRIDDEN
    override fun getResponseDataType(): Type = object : TypeToken<ResponseData>() {}.type

    /**
     * Null data is dropped without calling the listener.
     */
    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        data?.let { delegate?.onSuccess(it) }
    }

    /**
     * With no delegate the result is false, and a Listener that does not override onFailure also
     * yields false.
     */
    override fun onReceivedException(e: NetworkException?): Boolean = delegate?.onFailure(e) ?: false

    // PARAMETERS
    class Parameters : RequestParameters() {

        @SerializedName("pickup")
        var pickup: Geocode? = null

        @SerializedName("dropoff")
        var dropoff: Geocode? = null

        @SerializedName("payment_id")
        var paymentId: String? = null

        @SerializedName("departure_time")
        var departureTime: Date? = null

        @SerializedName("configuration")
        var configuration: BookingRequest? = null

        /**
         * auto_pool defaults to true only once a Flags instance exists; while flags stays null, no
         * Flags object is built.
         */
        @SerializedName("flags")
        var flags: Flags? = null
    }

    /**
     * Flags() with no argument gives enableAutoPool = true, serialized under the key auto_pool.
     */
    class Flags(@SerializedName("auto_pool") var enableAutoPool: Boolean = true)

    /**
     * Both statuses are nullable and filled from the reply, so code reading them has to handle
     * either or both being null.
     */
    class ResponseData : ResponseModel {
        @SerializedName("driver_lookup")
        val driverLookup: BookingStatus? = null

        @SerializedName("prebook_driver_lookup")
        val prebookDriverLookup: BookingStatus? = null
    }

    abstract class Listener : Message() {
        open fun onFailure(exception: NetworkException?): Boolean = false
        abstract fun onSuccess(data: ResponseData)
    }
}
