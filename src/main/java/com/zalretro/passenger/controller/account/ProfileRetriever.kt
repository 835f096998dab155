/*
 * Fetches the passenger profile, caches it, loads the session and then notifies listeners,
 * collapsing overlapping retrievals onto the newest one. Each instance takes an id from a counter
 * shared by all instances. A response for an instance that is no longer the newest parks its
 * listener in a shared set instead of calling it. When the newest instance's SessionLoader
 * finishes or fails, that instance notifies every parked listener, clears the set and then calls
 * its own listener.
 */
package com.zalretro.passenger.controller.account

import android.content.Context
import android.support.annotation.MainThread
import com.zalretro.common.ListenerSet
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.RequestTimeoutException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest.Listener
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest.Parameters
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest.ResponseData
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.session.UserSession
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.util.AppConfig

class ProfileRetriever(context: Context?, val listener: Listener, private val forceRefresh: Boolean = false) : BaseRequestController<RetrieveProfileRequest, ResponseData>(context) {

    companion object {
        /**
         * Incremented once per construction, so the highest id marks the instance whose result
         * counts.
         */
        private var latestRequestId = 0
        private val pendingListeners = ListenerSet<Listener>()
    }

    private var retryCount = 0

    @MainThread
    fun requestProfile(quiet: Boolean = false) {
        setActive(!quiet)
        registerActivity()

        val passenger = ApplicationStateCache.passenger

        val parameters = Parameters()
        // With no cached passenger, or with forceRefresh set, the stored hash is left out of the
        // request.
        if (passenger != null && !forceRefresh) {
            parameters.hash = UserSession.userHash
        }

        val request = RetrieveProfileRequest(context, parameters, requestListener)
        sendRequest(request)
    }

    private val requestId: Int
    private val requestListener: Listener

    init {
        latestRequestId++
        requestId = latestRequestId
        requestListener = object : Listener() {
            override fun onSuccess(data: ResponseData?) {
                // Example: A (id 1) and B (id 2) exist and A's reply arrives while latestRequestId
                // is 2, so A's listener waits in pendingListeners and is called when B completes.
                // If B completes first, A's listener waits for the next newest instance to
                // complete.
                if (requestId != latestRequestId) {
                    //if the callback is stale, queue up for the newest result
                    pendingListeners.add(listener)
                } else {
                    val user: Passenger? = data?.user
                    if (user != null) {
                        UserSession.userHash = data!!.hash

                        AppConfig.initDefaultPayment(user)
                        ApplicationStateCache.passenger = user
                    }

                    // SessionLoader runs even when the response carried no user; its outcome
                    // decides between handleSuccess and handleFailure.
                    SessionLoader(context, object : SessionLoader.SessionCallback {
                        override fun onComplete() {
                            handleSuccess(data)
                        }

                        override fun onError(e: NetworkException?): Boolean {
                            return handleFailure(e)
                        }
                    }).load()
                }
            }

            override fun onFailure(e: NetworkException?): Boolean {
                if (requestId != latestRequestId) {
                    //if the callback is stale, queue up for the newest result
                    pendingListeners.add(listener)
                    return true
                } else {
                    // retryCount starts at 0, so three timeouts are retried and the fourth goes to
                    // handleFailure. Each retry calls requestProfile with quiet false.
                    if (e is RequestTimeoutException && retryCount < 3) {
                        retryCount++
                        requestProfile()
                        return true
                    } else {
                        return handleFailure(e)
                    }
                }
            }
        }
    }

    @MainThread
    private fun handleSuccess(data: ResponseData?) {
        unregisterActivity()
        pendingListeners.dispatch { l -> l.onSuccess(data) }
        pendingListeners.clear()
        listener.onSuccess(data)
    }

    @MainThread
    private fun handleFailure(e: NetworkException?): Boolean {
        unregisterActivity()
        pendingListeners.dispatch { l -> l.onFailure(e) }
        pendingListeners.clear()
        return listener.onFailure(e)
    }

}
