/*
 * Sends an update for a pool lookup to SplytEndpoint.PASSENGER_PoolLookup_Update, with an optional
 * payment id and a pool BookingRequest configuration. A decoded reply goes to the Listener's
 * onSuccess, and exceptions go to its onFailure through the shared base request.
 */
package com.zalretro.passenger.controller.network.booking.pool

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.c.Message
import com.zalretro.network.i.Response as HttpResponse
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.booking.BookingRequest
import com.zalretro.passenger.booking.types.JourneyType
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import java.lang.reflect.Type

class PoolLookupUpdateRequest
    : SplytBaseRequest<PoolLookupUpdateRequest.Parameters, PoolLookupUpdateRequest.ResponseData, PoolLookupUpdateRequest.Listener> {

    constructor(context: Context?,
                parameters: Parameters,
                delegate: Listener)
            : super(context, SplytEndpoint.PASSENGER_PoolLookup_Update, parameters, delegate)

    override fun getResponseDataType(): Type {
        return object : TypeToken<ResponseData>() {}.type
    }

    override fun onReceivedResponse(response: HttpResponse?, data: ResponseData?) {
        if (data != null) {
            val delegate = getDelegate()
            if (delegate != null) {
                delegate.onSuccess(data)
            }
        }
    }

    // Calls onFailure but discards its result, so the base request gets false whether or not the
    // delegate handled the exception. A Listener's onFailure return value therefore has no effect
    // here.
    override fun onReceivedException(exception: NetworkException?): Boolean {
        val delegate = getDelegate()
        return if (delegate != null) {
            delegate.onFailure(exception)
            false
        } else {
            false
        }
    }

    // Only paymentId comes from the constructor, and its default is null. Each instance gets its
    // own configuration, built as BookingRequest(JourneyType.POOL), and callers can replace it
    // after construction.
    class Parameters(paymentId: String? = null) : com.zalretro.network.c.Parameters() {
        @SerializedName("payment_id")
        var paymentId: String? = paymentId
        @SerializedName("configuration")
        var configuration: BookingRequest = BookingRequest(JourneyType.POOL)
    }


    class ResponseData : com.zalretro.network.c.Response


    // onSuccess receives the empty ResponseData. onFailure is optional because its return value is
    // ignored.
    abstract class Listener : Message() {

        abstract fun onSuccess(data: ResponseData)

        open fun onFailure(exception: NetworkException?): Boolean {
            return false
        }
    }
}
