/*
 * Calls the journey-history endpoint with skip and limit paging values and passes the reply, a
 * list of RoutePath under "history", to a Listener. getResponseDataType supplies the Gson type for
 * the reply. onReceivedResponse forwards only non-null data. onReceivedException returns the
 * listener's onFailure result.
 */
package com.zalretro.passenger.controller.network.rides

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.c.Message
import com.zalretro.network.i.Response
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.booking.estimate.RoutePath
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import java.lang.reflect.Type

class GetJourneyHistoryRequest(
    context: Context?,
    parameters: Parameters,
    delegate: Listener
) : SplytBaseRequest<GetJourneyHistoryRequest.Parameters, GetJourneyHistoryRequest.ResponseData, GetJourneyHistoryRequest.Listener>(
    context,
    SplytEndpoint.PASSENGER_Journey_History,
    parameters,
    delegate
) {

    override fun getResponseDataType(): Type
        = object : TypeToken<ResponseData>() {}.type

    override fun onReceivedResponse(response: Response, responseData: ResponseData?) {
        // A null body calls neither onSuccess nor onFailure, so the listener hears nothing for
        // that request.
        if (responseData != null) {
            delegate?.onSuccess(responseData)
        }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        // Gives false when there is no delegate, otherwise whatever the listener's onFailure
        // returns.
        return delegate?.onFailure(exception) ?: false
    }

    class Parameters(
        @SerializedName("skip") val skip: Int,
        @SerializedName("limit") val limit: Int
    ): com.zalretro.network.c.Parameters()

    class ResponseData : com.zalretro.network.c.Response {
        /**
         * May be null even when onSuccess fires, since only the wrapper object is checked.
         */
        @SerializedName("history")
        var history: List<RoutePath>? = null
    }


    /**
     * Result callbacks
     */
    abstract class Listener : Message() {
        abstract fun onSuccess(ResponseData: ResponseData)

        /**
         * Returns false unless a subclass overrides it; the value becomes onReceivedException's
         * result.
         */
        open fun onFailure(exception: NetworkException?): Boolean {
            return false
        }
    }
}
