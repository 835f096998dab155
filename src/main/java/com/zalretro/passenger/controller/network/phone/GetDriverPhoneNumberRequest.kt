/*
 * Fetches the driver's phone number for the current journey. The constructor passes the
 * PASSENGER_Journey_Current_GetPhoneNumber endpoint, the empty Parameters and a Listener to
 * SplytBaseRequest, and results come back through the two overrides. Parsed ResponseData goes to
 * onSuccess, and an exception goes to onFailure.
 */
package com.zalretro.passenger.controller.network.phone

import android.content.Context

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.i.Response
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import io.a.c.a.a.a_2

import java.lang.reflect.Type

class GetDriverPhoneNumberRequest(
    context: Context?,
    parameters: Parameters,
    delegate: Listener
) : SplytBaseRequest<GetDriverPhoneNumberRequest.Parameters, GetDriverPhoneNumberRequest.ResponseData, GetDriverPhoneNumberRequest.Listener>(
    context = context,
    endpoint = SplytEndpoint.PASSENGER_Journey_Current_GetPhoneNumber,
    parameters = parameters,
    delegate = delegate
) {
    /**
     * The anonymous TypeToken subclass records ResponseData as the Gson target type for the
     * response body.
     */
    override fun getResponseDataType(): Type = object : TypeToken<ResponseData>() {}.type
    class Parameters : com.zalretro.network.c.Parameters()

    class ResponseData : com.zalretro.network.c.Response {
        @SerializedName("phone")
        var phoneNumber: a_2? = null
    }
    /**
     * Null data is dropped, so onSuccess never receives null and the listener gets no call at all
     * in that case.
     */
    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        data?.let { delegate?.onSuccess(it) }
    }
    override fun onReceivedException(exception: NetworkException?): Boolean {
        // Returns false when no delegate is set or the listener keeps the default onFailure.
        return delegate?.onFailure(exception) ?: false
    }
    abstract class Listener : com.zalretro.network.c.Message() {
        abstract fun onSuccess(data: ResponseData)
        open fun onFailure(exception: NetworkException?): Boolean = false

    }
}
