/*
 * Asks SplytEndpoint.PASSENGER_PoolLookup_ConvertToClassicDriverLookup to turn a pool lookup into
 * a classic driver lookup, sending optional flags and a BookingRequest configuration. Replies and
 * network exceptions go through the shared base request to the Listener, as in the other pool
 * requests. Unlike them, it also lets the Listener decide, through beforeExceptionDialogShown,
 * what to return to the base before an ApiError dialog appears. So every Listener here must
 * implement that hook.
 */
package com.zalretro.passenger.controller.network.booking.pool

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.c.Message
import com.zalretro.network.i.Response as HttpResponse
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.booking.BookingRequest
import com.zalretro.passenger.config.ApiError
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import java.lang.reflect.Type

class PoolLookupConvertToClassicRequest
    : SplytBaseRequest<PoolLookupConvertToClassicRequest.Parameters, PoolLookupConvertToClassicRequest.ResponseData, PoolLookupConvertToClassicRequest.Listener> {

    constructor(context: Context?,
                parameters: PoolLookupConvertToClassicRequest.Parameters,
                delegate: PoolLookupConvertToClassicRequest.Listener)
            : super(context, SplytEndpoint.PASSENGER_PoolLookup_ConvertToClassicDriverLookup, parameters, delegate)

    override fun getResponseDataType(): Type {
        return object : TypeToken<PoolLookupConvertToClassicRequest.ResponseData>() {}.type
    }

    override fun onReceivedResponse(response: HttpResponse?, data: PoolLookupConvertToClassicRequest.ResponseData?) {
        if (data != null) {
            val delegate = getDelegate()
            if (delegate != null) {
                delegate.onSuccess(data)
            }
        }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        val delegate = getDelegate()
        return if (delegate != null) {
            delegate.onFailure(exception)
        } else {
            false
        }
    }

    // Returns the delegate's answer to the base request unchanged. Unlike the two handlers above,
    // it reads the delegate without a null check.
    protected override fun beforeExceptionDialogShown(error: ApiError): Boolean {
        return getDelegate().beforeExceptionDialogShown(error)
    }

    // Both constructor arguments default to null, so Parameters() sets neither "flags" nor
    // "configuration".
    class Parameters(flags: Flags? = null, configuration: BookingRequest? = null)
        : com.zalretro.network.c.Parameters() {

        @SerializedName("flags")
        var flags: Flags? = flags
        @SerializedName("configuration")
        var configuration: BookingRequest? = configuration
    }

    // Serialised under the key "auto_pool". Flags() leaves it true, and Flags(false) sets it to
    // false.
    class Flags(enableAutoPool: Boolean = true) {
        @SerializedName("auto_pool")
        var enableAutoPool: Boolean = true

        /**
         * Copies the constructor argument over the field's initial true, so the argument always
         * wins.
         */
        init {
            this.enableAutoPool = enableAutoPool
        }
    }

    class ResponseData : com.zalretro.network.c.Response

    abstract class Listener : Message() {

        abstract fun onSuccess(data: ResponseData)

        open fun onFailure(exception: NetworkException?): Boolean {
            return false
        }

        /**
         * Abstract, so each Listener must choose the Boolean given back to the base request for
         * every ApiError.
         */
        abstract fun beforeExceptionDialogShown(error: ApiError): Boolean
    }
}
