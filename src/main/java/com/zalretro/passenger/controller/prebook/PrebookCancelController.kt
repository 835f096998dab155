package com.zalretro.passenger.controller.prebook

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.rides.prebook.PrebookCancelRequest

/**
 * Sends a prebook cancel request for one offer id and hands the outcome to an optional callback.
 */
public class PrebookCancelController(context: Context, callback: PrebookCancelCallback?) :
        BaseRequestController<PrebookCancelRequest, PrebookCancelRequest.ResponseData>(context) {
    public val callback: PrebookCancelCallback?

    /**
     * A [PrebookCancelRequest.Listener] that wraps a [PrebookCancelCallback].
     */
    private val listener: PrebookCancelListener = PrebookCancelListener()

    /**
     * Cancels the prebook for the given offer id.
     * @param offerId The offer id of the scheduled ride to cancel.
     */
    public fun cancel(offerId: String) {
        // With no context nothing is sent, and the callback is never called.
        val context: Context? = this.context
        if (context != null) {
            val parameters: PrebookCancelRequest.Parameters = PrebookCancelRequest.Parameters(offerId)
            val request: PrebookCancelRequest = PrebookCancelRequest(context, parameters, listener)
            sendRequest(request)
        }
    }

    /**
     * A callback for listening to the prebook cancel request.
     */
    public abstract class PrebookCancelCallback {
        /**
         * Invoked when a request completes successfully with valid [ResponseData].
         * @param offerId The offer id of interest.
         * @param responseData A valid instance of [ResponseData].
         */
        public abstract fun onSuccess(offerId: String, responseData: PrebookCancelRequest.ResponseData)

        /**
         * Invoked when a request fails for some reason.
         * @param e The [NetworkException] that caused the request to fail.
         * @return True if the failure has been completely handled.
         */
        public open fun onFailure(e: NetworkException?): Boolean {
            // By default a failure is reported as not handled; override and return true only when
            // it is fully dealt with.
            return false
        }

    }

    /**
     * Creates a new instance of this request controller.
     * @param context A valid [Context], used for networking.
     * @param callback The [PrebookCancelCallback] notified about the prebook cancel request.
     */
    init {
        this.callback = callback
    }

    /**
     * A simple [PrebookCancelRequest.Listener] that wraps a [PrebookCancelCallback].
     */
    private inner class PrebookCancelListener: PrebookCancelRequest.Listener() {
        override fun onSuccess(offerId: String, responseData: PrebookCancelRequest.ResponseData) {
            // With no callback, a success is dropped.
            callback?.onSuccess(offerId, responseData)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            // With no callback, the base listener decides whether the failure counts as handled.
            return callback?.onFailure(e) ?: super.onFailure(e)
        }

    }
}
