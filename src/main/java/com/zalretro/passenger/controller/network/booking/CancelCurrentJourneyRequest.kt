/*
 * Cancels the passenger's current journey through PASSENGER_Journey_Current_Cancel, sending no
 * parameters. A response with non-null data calls the Listener's onSuccess. An exception goes to
 * onFailure, whose boolean is returned to the base class; that value is false by default, and also
 * false when the delegate is null.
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
import java.lang.reflect.Type

class CancelCurrentJourneyRequest(
    context: Context,
    parameters: Parameters,
    delegate: Listener
) : SplytBaseRequest<CancelCurrentJourneyRequest.Parameters, CancelCurrentJourneyRequest.ResponseData, CancelCurrentJourneyRequest.Listener>(
    context,
    SplytEndpoint.PASSENGER_Journey_Current_Cancel,
    parameters,
    delegate
) {

    /**
     * Gson needs the TypeToken's full Type to deserialize the body into ResponseData.
     */
    override fun getResponseDataType(): Type
        = object : TypeToken<ResponseData>() {}.type
    
    class Parameters : com.zalretro.network.c.Parameters()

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
    
    class ResponseData : com.zalretro.network.c.Response {
        /**
         * Raw result string from the server, left null when the field is absent.
         */
        @SerializedName("result")
        var result: String? = null
    }
}
