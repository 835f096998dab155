/*
 * Sends a paged journey-history request and relays its outcome to an optional caller listener.
 * fetchHistory builds the request around a private internal listener, so every response passes
 * through that listener before reaching the caller's. If no caller listener was given, success is
 * dropped and failure falls back to the base Listener's own onFailure. Unlike the phone and
 * promo-code controllers, it does not call registerActivity or unregisterActivity around the
 * request.
 */
package com.zalretro.passenger.controller.journey3

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.rides.GetJourneyHistoryRequest

class GetJourneyHistoryController(
    context: Context,
    private val listener: GetJourneyHistoryRequest.Listener?
) : BaseRequestController<GetJourneyHistoryRequest, GetJourneyHistoryRequest.ResponseData>(
    context
) {
    fun getListener(): GetJourneyHistoryRequest.Listener? {
        return listener
    }

    /**
     * Overrides the base controller's visibility hook with a constant true.
     */
    protected override fun isVisible(): Boolean {
        return true
    }

    /**
     * Forwards both callbacks to the caller's listener; its return value on failure decides the
     * result, with the inherited onFailure used only when listener is null.
     */
    private val internalListener: GetJourneyHistoryRequest.Listener =
        object : GetJourneyHistoryRequest.Listener() {
            override fun onSuccess(responseData: GetJourneyHistoryRequest.ResponseData) {
                listener?.onSuccess(responseData)
            }

            override fun onFailure(exception: NetworkException?): Boolean {
                return listener?.onFailure(exception) ?: super.onFailure(exception)
            }
        }

    /**
     * Each call sends a new request with no in-flight guard, so overlapping calls produce
     * overlapping requests.
     */
    fun fetchHistory(start: Int, count: Int) {
        val parameters = GetJourneyHistoryRequest.Parameters(start, count)
        val request = GetJourneyHistoryRequest(context, parameters, internalListener)
        sendRequest(request)
    }
}
