/*
 * Asks the journey-estimate endpoint for an estimate between a pickup and a dropoff point,
 * optionally with a booking configuration and a departure time. Unlike the other booking requests
 * here, it accepts a nullable Context. A parsed ResponseData carrying a currency code and an
 * Estimate goes to the listener's onSuccess. An exception goes to onFailure, and a null parsed
 * reply calls neither method.
 */
package com.zalretro.passenger.controller.network.booking.calculations

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.common.model.Geopoint
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.i.Response
import com.zalretro.network.c.Message
import com.zalretro.network.c.Parameters as RequestParameters
import com.zalretro.network.c.Response as ResponseModel
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import com.zalretro.passenger.booking.BookingRequest
import com.zalretro.passenger.booking.estimate.Estimate
import java.lang.reflect.Type
import java.util.Date

class JourneyEstimateRequest(
    context: Context?,
    parameters: Parameters,
    delegate: Listener
) : SplytBaseRequest<
        JourneyEstimateRequest.Parameters,
        JourneyEstimateRequest.ResponseData,
        JourneyEstimateRequest.Listener>(
    context,
    SplytEndpoint.PASSENGER_Journey_Estimate,
    parameters,
    delegate
) {

    // OVERRIDDEN
    override fun getResponseDataType(): Type = object : TypeToken<ResponseData>() {}.type

    /**
     * Both the raw response and the data may be null here, and only non-null data reaches the
     * listener.
     */
    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        data?.let {
            delegate?.onSuccess(it)
        }
    }

    override fun onReceivedException(e: NetworkException?): Boolean = delegate?.onFailure(e) ?: false

    // PARAMETERS
    class Parameters(
        @SerializedName("pickup")
        var pickup: Geopoint,

        @SerializedName("dropoff")
        var dropoff: Geopoint,

        @SerializedName("configuration")
        var configuration: BookingRequest? = null,

        @SerializedName("departure_time")
        var departureTime: Date? = null
    ): RequestParameters()

    // RESPONSE MODEL
    class ResponseData : ResponseModel {
        // The 'С' in this property name is the Cyrillic letter.
        @SerializedName("currency_code")
        var currencyСode: String? = null

        /**
         * Like currency_code, estimated stays null when the reply does not carry it.
         */
        @SerializedName("estimated")
        var estimated: Estimate? = null
    }

    // LISTENER
    abstract class Listener : Message() {
        /**
         * The default returns false, which onReceivedException passes on as the request's result.
         */
        open fun onFailure(exception: NetworkException?): Boolean = false
        abstract fun onSuccess(data: ResponseData)
    }

}
