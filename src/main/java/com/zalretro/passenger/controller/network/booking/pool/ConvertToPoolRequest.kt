/*
 * Sends a request to SplytEndpoint.PASSENGER_Journey_Current_ConvertToPool through the shared base
 * request and reports the result to an abstract Listener. The request body and the reply are both
 * empty types with no fields of their own. A reply reaches onSuccess only when a decoded body
 * exists, and any network exception goes to onFailure.
 */
package com.zalretro.passenger.controller.network.booking.pool

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.zalretro.network.c.Message
import com.zalretro.network.i.Response as HttpResponse
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import java.lang.reflect.Type

class ConvertToPoolRequest
    : SplytBaseRequest<ConvertToPoolRequest.Parameters, ConvertToPoolRequest.ResponseData, ConvertToPoolRequest.Listener> {

    constructor(context: Context?,
                parameters: ConvertToPoolRequest.Parameters,
                delegate: ConvertToPoolRequest.Listener)
            : super(context, SplytEndpoint.PASSENGER_Journey_Current_ConvertToPool, parameters, delegate)

    override fun getResponseDataType(): Type {
        return object : TypeToken<ConvertToPoolRequest.ResponseData>() {}.type
    }

    // If the decoded body is null, or no delegate is set, nothing is called, so the listener may
    // never hear about a reply that had no body.
    override fun onReceivedResponse(response: HttpResponse?, data: ConvertToPoolRequest.ResponseData?) {
        if (data != null) {
            val delegate = getDelegate()
            if (delegate != null) {
                delegate.onSuccess(data)
            }
        }
    }

    // The base request gets the delegate's answer back, and it gets false when there is no
    // delegate.
    override fun onReceivedException(exception: NetworkException?): Boolean {
        val delegate = getDelegate()
        return if (delegate != null) {
            delegate.onFailure(exception)
        } else {
            false
        }
    }

    // Has no fields, so the request carries only what the base Parameters class adds.
    class Parameters : com.zalretro.network.c.Parameters()


    class ResponseData : com.zalretro.network.c.Response


    // Subclasses must implement onSuccess. onFailure is optional and by default returns false.
    abstract class Listener : Message() {

        abstract fun onSuccess(data: ConvertToPoolRequest.ResponseData)

        open fun onFailure(exception: NetworkException?): Boolean {
            return false
        }

    }
}
