package com.zalretro.passenger.controller.prebook

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.rides.prebook.PrebookGetListRequest

/**
 * Fetches the current user's prebook rides and hands the result to an optional callback.
 */
public class PrebookListController(context: Context, callback: PrebookListCallback?) :
        BaseRequestController<PrebookGetListRequest, PrebookGetListRequest.ResponseData>(context) {

    /**
     * The callback notified about the prebook list request.
     */
    public val callback = callback

    /**
     * Fixed at true, so isVisible always reports this controller as visible.
     */
    private val visible: Boolean = true

    /**
     * A simple [PrebookGetListRequest.Listener] that wraps a [PrebookListCallback].
     */
    private val listener: PrebookGetListRequest.Listener = object : PrebookGetListRequest.Listener() {
        override fun onSuccess(responseData: PrebookGetListRequest.ResponseData) {
            // With no callback, the result is dropped.
            callback?.onSuccess(responseData)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            // With no callback, the base listener's answer is returned.
            return callback?.onFailure(e) ?: super.onFailure(e)
        }

    }

    protected override fun isVisible(): Boolean {
        return visible
    }
    /**
     * A callback for listening to prebook list requests. */
    public abstract class PrebookListCallback {
        /**
         * Invoked when a request completes successfully with valid [ResponseData].
         * @param responseData The [ResponseData] with the list of prebook rides.
         */
        public abstract fun onSuccess(responseData: PrebookGetListRequest.ResponseData)

        /**
         * Invoked when a request fails for some reason.
         * @param e The [NetworkException] that caused the request to fail.
         * @return True if the failure has been completely handled.
         */
        public open fun onFailure(e: NetworkException?): Boolean {
            // By default a failure is reported as not handled.
            return false
        }

    }

    /**
     * Attempts to fetch the list of prebook rides for the current user.
     */
    public fun fetch() {
        // With no context nothing is sent, and the callback is never called.
        val context: Context? = this.context
        if (context != null) {
            // The list request takes no input values.
            val parameters: PrebookGetListRequest.Parameters = PrebookGetListRequest.Parameters()
            val request: PrebookGetListRequest = PrebookGetListRequest(context, parameters, listener)
            sendRequest(request)
        }
    }
}
