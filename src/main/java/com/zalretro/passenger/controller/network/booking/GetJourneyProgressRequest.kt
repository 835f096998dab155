/*
 * Fetches the passenger's current journey progress from the journey-progress endpoint and hands
 * the parsed JourneyProgress to a Listener. The constructor fixes the endpoint, and the overrides
 * supply the response Type and send a parsed result to onSuccess and an exception to onFailure.
 */
package com.zalretro.passenger.controller.network.booking

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.i.Response
import com.zalretro.network.c.Message
import com.zalretro.network.c.Parameters as RequestParameters
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import com.zalretro.passenger.model.JourneyProgress
import java.lang.reflect.Type

class GetJourneyProgressRequest(
    context: Context,
    parameters: Parameters,
    delegate: Listener
) : SplytBaseRequest<GetJourneyProgressRequest.Parameters, JourneyProgress, GetJourneyProgressRequest.Listener>(
    context,
    SplytEndpoint.PASSENGER_Journey_Current_Progress,
    parameters,
    delegate
) {

    override fun getResponseDataType(): Type = object : TypeToken<JourneyProgress>() {}.type

    /**
     * When data is null, no listener method is called, so the listener hears of neither success
     * nor failure.
     */
    override fun onReceivedResponse(response: Response, data: JourneyProgress?) {
        data?.let { delegate?.onSuccess(it) }
    }

    override fun onReceivedException(e: NetworkException?): Boolean = delegate?.onFailure(e) ?: false

    /**
     * polyline defaults to false and is sent under the JSON key polyline.
     */
    class Parameters(@SerializedName("polyline") var polyline: Boolean = false) : RequestParameters()

    abstract class Listener : Message() {
        open fun onFailure(exception: NetworkException?): Boolean = false
        abstract fun onSuccess(data: JourneyProgress)
    }

}
