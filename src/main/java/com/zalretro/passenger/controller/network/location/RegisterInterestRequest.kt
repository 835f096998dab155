/*
 * Sends a LatLng to the register-interest endpoint and reports the outcome to a Listener. The
 * caller builds Parameters itself, and SplytBaseRequest receives them unchanged. The base request
 * parses replies through getResponseDataType, and the callbacks only forward to the delegate. No
 * data comes back, so success only signals that the call completed.
 */
package com.zalretro.passenger.controller.network.location

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.i.Response
import com.zalretro.network.c.Message
import com.zalretro.network.c.Parameters as RequestParameters
import com.zalretro.network.c.Response as ResponsePayload
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import java.lang.reflect.Type

class RegisterInterestRequest(
    context: Context,
    params: Parameters,
    delegate: Listener
) : SplytBaseRequest<RegisterInterestRequest.Parameters, RegisterInterestRequest.ResponseData, RegisterInterestRequest.Listener>(
    context,
    SplytEndpoint.PASSENGER_Location_Register_Interest,
    params,
    delegate
) {
    override fun getResponseDataType(): Type {
        // The TypeToken subclass captures ResponseData's type for Gson, which has no fields to
        // fill.
        return object : TypeToken<ResponseData>() {}.type
    }

    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        // The listener is only told of success when a payload object was parsed; a null payload is
        // silently ignored.
        data?.let { delegate?.onSuccess(it) }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        // Returns whatever onFailure gives, or false when there is no delegate.
        return delegate?.onFailure(exception) ?: false
    }

    class Parameters(
        @SerializedName("location")
        val location: LatLng
    ) : RequestParameters()

    class ResponseData : ResponsePayload

    abstract class Listener : Message() {
        abstract fun onSuccess(data: ResponseData?)
        /**
         * Callers that do not override this get false back.
         */
        open fun onFailure(exception: NetworkException?) = false
    }
}
