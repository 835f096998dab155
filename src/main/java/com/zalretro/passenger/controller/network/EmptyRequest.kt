/*
 * Sends a request to the PASSENGER_EMPTY endpoint, whose method string is just "passenger", and
 * passes the outcome to a Listener. getResponseDataType gives the base request the type of the
 * reply payload, and the two overrides route success or failure to the delegate.
 */
package com.zalretro.passenger.controller.network

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.zalretro.network.c.Message
import com.zalretro.network.c.Response as ResponsePayload
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.i.Response
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import java.lang.reflect.Type

class EmptyRequest(context: Context, parameters: Parameters, delegate: Listener) : SplytBaseRequest<EmptyRequest.Parameters, EmptyRequest.ResponseData, EmptyRequest.Listener>(
    context,
    SplytEndpoint.PASSENGER_EMPTY,
    parameters,
    delegate
) {

    override fun getResponseDataType(): Type
        = object : TypeToken<ResponseData>() {}.type

    /**
     * onSuccess fires only when both a payload and a delegate are present; a null payload is
     * dropped without any callback.
     */
    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        val listener = delegate

        if (data != null && listener != null) {
            listener.onSuccess(data)
        }
    }

    override fun onReceivedException(e: NetworkException?): Boolean {
        val listener = delegate

        // With no delegate this returns false; otherwise it returns whatever onFailure gives,
        // which is false unless a subclass overrides it.
        return listener?.onFailure(e) ?: false
    }

    abstract class Listener : Message() {

        abstract fun onSuccess(data: ResponseData)

        open fun onFailure(e: NetworkException?): Boolean {
            return false
        }
    }

    class ResponseData : ResponsePayload

    class Parameters : com.zalretro.network.c.Parameters()

}
