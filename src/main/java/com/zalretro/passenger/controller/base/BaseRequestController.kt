/*
 * Base for controllers that send network requests and show a progress indicator on the hosting
 * screen. A request is either sent at once with sendRequest or queued through a debouncer, whose
 * callback sends whatever request was stored last. A companion map keyed by context is shared by
 * every controller instance, so registerActivity shows progress at most once per activity and
 * unregisterActivity hides it and drops the entry. retrieveProfileAndRetry refreshes the user
 * profile and then hands control to the onRetry and shouldRetry hooks that subclasses override.
 */
package com.zalretro.passenger.controller.base

import android.content.Context
import com.zalretro.common.util.shared.Debouncer
import com.zalretro.network.WebSocketClient
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.i.ApiRequest
import com.zalretro.network.c.Response
import com.zalretro.passenger.config.DebugConfig
import com.zalretro.passenger.controller.account.ProfileRetriever
import com.zalretro.passenger.controller.network.SplytNetworking
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.util.Logger

abstract class BaseRequestController<Q : SplytBaseRequest<*, *, *>?, R : Response?>(
    val context: Context?
) {

    companion object companion {
        /**
         * Shared across all instances and keyed by context, so controllers attached to the same
         * activity share one holder.
         */
        private val activityHolders: HashMap<Context, ActivityHolder> = HashMap()
    }

    /**
     * Overwritten by every queueRequest call; the debounce callback sends the value held when it
     * fires.
     */
    private var pendingRequest: ApiRequest<*, *, *>? = null
    /**
     * While this is null, sendRequest falls back to the shared SplytNetworking instance.
     */
    private var requestSender: WebSocketClient? = null
    private var active = false
    private var visible = false

    private val debounceCallback = object : Debouncer.Callback<BaseRequestController<*, *>> {
        override fun onDebounce(arg: BaseRequestController<*, *>) {
            Logger.log("Debounce callback - [%s]", arg)
            sendRequest(pendingRequest)
        }
    }

    /**
     * Repeated queueRequest calls within the 300 delay collapse into a single send of the latest
     * request.
     */
    private val debouncer: Debouncer<BaseRequestController<*, *>> =
        Debouncer(debounceCallback, 300L)

    init {
        if (isVisible() || active) {
            registerActivity()
        }
    }

    fun setActive(value: Boolean) {
        active = value
    }

    protected open fun isVisible(): Boolean {
        return visible
    }

    // Only the most recently queued request is sent once the debounce delay has passed
    protected fun queueRequest(request: ApiRequest<*, *, *>) {
        pendingRequest = request
        debouncer.debounce(this)
    }

    protected fun sendRequest(request: ApiRequest<*, *, *>?) {
        // A null request is ignored, and if SplytNetworking.instance is also null the request is
        // not sent at all.
        if (request != null) {
            if (requestSender != null) {
                requestSender!!.sendRequest(request)
            } else {
                SplytNetworking.instance?.sendRequest(request)
            }
        }
    }

    protected fun registerActivity() {
        // Progress is shown only for a BaseActivity whose controller is neither visible nor active
        // and that has no holder yet, so a second registration against the same context does not
        // show it twice.
        if (!isVisible() && !active && !activityHolders.containsKey(context) && context is BaseActivity) {
            activityHolders[context] = ActivityHolder(context)
            context.showProgress()
        }
    }

    protected fun unregisterActivity() {
        // With no entry for this context nothing is hidden; because the map is shared, any
        // controller with the same context clears the entry.
        val holder = activityHolders[context]
        if (holder != null) {
            holder.activity?.hideProgress()
        }
        activityHolders.remove(context)
    }

    /**
     * The profile is fetched first; on success the same request and response are replayed through
     * onRetry, and on failure shouldRetry decides the Boolean handed back to the profile listener.
     */
    protected fun retrieveProfileAndRetry(originalRequest: Q, response: R?) {
        ProfileRetriever(
            context,
            object : RetrieveProfileRequest.Listener() {
                override fun onSuccess(data: RetrieveProfileRequest.ResponseData?) {
                    this@BaseRequestController.onRetry(originalRequest, response)
                }

                override fun onFailure(exception: NetworkException?): Boolean {
                    return this@BaseRequestController.shouldRetry(originalRequest, response, exception)
                }
            }
        ).requestProfile()
    }

    protected open fun onRetry(originalRequest: Q, response: R?) {
    }

    protected open fun shouldRetry(originalRequest: Q, response: R?, exception: NetworkException?): Boolean {
        // The default result is true only while DebugConfig reports debug enabled.
        return DebugConfig.isDebugEnabled()
    }

    class ActivityHolder(val activity: BaseActivity?)
}
