/*
 * Sends a new dropoff location for the passenger's current journey to the update-dropoff endpoint
 * and reports the outcome to a Listener. The reply model adds no fields, so onSuccess only signals
 * that a parsed reply arrived. A null parsed reply reaches neither listener method. An exception
 * goes to onFailure, whose result becomes this request's Boolean answer, or false when there is no
 * delegate.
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
import java.lang.reflect.Type

class UpdateJourneyDropoffRequest(
    context: Context,
    parameters: Parameters,
    delegate: Listener
) : SplytBaseRequest<
        UpdateJourneyDropoffRequest.Parameters,
        UpdateJourneyDropoffRequest.ResponseData,
        UpdateJourneyDropoffRequest.Listener
        >(
    context,
    SplytEndpoint.PASSENGER_Journey_UpdateDropoff,
    parameters,
    delegate
) {

    override fun getResponseDataType(): Type = object : TypeToken<ResponseData>() {}.type

    override fun onReceivedResponse(response: Response, data: ResponseData?) {
        data?.let { delegate?.onSuccess(it) }
    }

    override fun onReceivedException(e: NetworkException?): Boolean = delegate?.onFailure(e) ?: false

    // dropoff starts null and is set only by the caller.
    class Parameters : RequestParameters() {
        @SerializedName("dropoff")
        var dropoff: Geocode? = null
    }

    class ResponseData : ResponseModel

    abstract class Listener : Message() {
        open fun onFailure(exception: NetworkException?): Boolean = false
        abstract fun onSuccess(data: ResponseData)
    }

}
