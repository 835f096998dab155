/*
 * Asks the journey-polyline endpoint for the polyline string of one journey, identified by
 * journeyId, and passes the reply to an optional Listener. As with the other ride requests, a
 * non-null reply goes to onSuccess, a null reply is dropped silently, and network errors go to
 * onFailure, whose result is returned.
 */
package com.zalretro.passenger.controller.network.rides

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.c.Message
import com.zalretro.network.i.Response
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import java.lang.reflect.Type

/**
 * Ask server for a polyline string for a given journey
 */
class GetPolylineForJourneyRequest(context: Context?, parameters: Parameters, listener: Listener?) :
    SplytBaseRequest<GetPolylineForJourneyRequest.Parameters, GetPolylineForJourneyRequest.ResponseData, GetPolylineForJourneyRequest.Listener>(
        context,
        SplytEndpoint.PASSENGER_Journey_Polyline,
        parameters,
        listener
    ) {

    override fun getResponseDataType(): Type
        = object : TypeToken<ResponseData>() {}.type

    override fun onReceivedResponse(response: Response, responseData: ResponseData?) {
        if (responseData != null) {
            // With a null listener the reply is parsed but not delivered anywhere.
            delegate?.onSuccess(responseData)
        }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        // Returns false when no listener was given.
        return delegate?.onFailure(exception) ?: false
    }

    class Parameters : com.zalretro.network.c.Parameters() {
        /**
         * Starts as null and is not checked here, so callers set it before the request is sent.
         */
        @SerializedName("journey_id") var journeyId: String? = null
    }

    class ResponseData : com.zalretro.network.c.Response {
        /**
         * A reply without a polyline still reaches onSuccess with this field null, so listeners
         * check it.
         */
        @SerializedName("polyline") var polyline: String? = null
    }


    /**
     * Result callbacks
     */
    abstract class Listener : Message() {
        abstract fun onSuccess(responseData: ResponseData)

        /**
         * Returns false unless a subclass overrides it; the value becomes onReceivedException's
         * result.
         */
        open fun onFailure(exception: NetworkException?): Boolean {
            return false
        }
    }
}
