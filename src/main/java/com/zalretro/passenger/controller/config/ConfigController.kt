/*
 * Fetches the app config from the server and caches the answer for later fetches. fetchConfig
 * reads the cached config and, when it is valid, sends its hash with the request.
 * ConfigResponseListener stamps any returned config with the response hash and stores it in
 * ApplicationConfigCache. It then reports the update to Analytics and passes the result on to the
 * caller's listener.
 */
package com.zalretro.passenger.controller.config

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.analytics.Analytics
import com.zalretro.passenger.cache.ApplicationConfigCache
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.config.ConfigRequest
import com.zalretro.passenger.model.AppConfig

class ConfigController(context: Context, listener: ConfigRequest.Listener?) : BaseRequestController<ConfigRequest, ConfigRequest.ResponseData>(context) {
    private val savingListener = ConfigResponseListener(listener)
    /**
     * Loaded from ApplicationConfigCache on first read and kept. If the cache returns null, the
     * next read asks the cache again.
     */
    private var cachedConfig: AppConfig? = null
        get() {
            if (field == null) {
                field = ApplicationConfigCache.get()
            }
            return field
        }

    /**
     * Sends nothing while no config is cached. An invalid cached config still triggers a request,
     * just without a hash.
     */
    internal fun fetchConfig() {
        val cachedConfig = cachedConfig
        if (cachedConfig != null) {
            val parameters = ConfigRequest.Parameters()
            if (cachedConfig.isValid) {
                parameters.hash = cachedConfig.lastConfigHash
            }

            val request = ConfigRequest(context!!, parameters, savingListener)
            sendRequest(request)
        }
    }

    internal class ConfigResponseListener(private val listener: ConfigRequest.Listener?) : ConfigRequest.Listener() {

        public override fun onSuccess(responseData: ConfigRequest.ResponseData) {
            val responseConfig = responseData.config
            if (responseConfig != null) {
                val config = responseConfig
                // The hash is stored on the config before caching, so the next fetchConfig can
                // send it back.
                config.lastConfigHash = responseData.hash
                config.id = config.id
                ApplicationConfigCache.update(config)
            }

            // Analytics and the caller's listener are notified even when the response carries no
            // config.
            Analytics.instance.onConfigUpdated()

            listener?.onSuccess(responseData)
        }

        /**
         * The wrapped listener decides the result; the base listener is used only when none was
         * given.
         */
        public override fun onFailure(e: NetworkException?): Boolean = listener?.onFailure(e) ?: super.onFailure(e)
    }
}
