/*
 * Wraps one WebSocket client for the passenger app. The companion builds a NetworkConfig from the
 * configured server environment, creates the single instance and can start it. The instance
 * supplies the headers the client asks for and forwards requests and handler registrations to the
 * client. It also watches the client's connection observable and posts a profile reset event. When
 * DebugConfig.isDebugEnabled is set at construction, a listener copies queued, answered and remote
 * requests into a SplytNetworkingLog. initializeNetworking must run before any use, and
 * tearDownNetworking must run before initializing again.
 */
package com.zalretro.passenger.controller.network

import android.view.View
import android.widget.RelativeLayout
import com.zalretro.common.endpoint.ServerEnvironment
import com.zalretro.common.util.device.InstallationId
import com.zalretro.network.NetworkConfig
import com.zalretro.network.NetworkFactory
import com.zalretro.network.NetworkRegistry
import com.zalretro.network.WebSocketClient
import com.zalretro.network.i.Request
import com.zalretro.network.i.Response
import com.zalretro.network.c.RequestHandler
import com.zalretro.network.listener.NetworkListener as RequestListener
import com.zalretro.network.h.RequestExecutor
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.config.ApiConfig
import com.zalretro.passenger.config.DebugConfig
import com.zalretro.passenger.ride.events.ProfileEvents
import com.zalretro.passenger.driver.PassengerGson
import com.zalretro.passenger.util.AppBuildInfo
import com.zalretro.passenger.util.DisplayUtils
import com.zalretro.passenger.util.Logger
import de.greenrobot.event.EventBus
import java.util.Observable
import java.util.Observer
import java.util.concurrent.Future

class SplytNetworking(networkConfig: NetworkConfig) : NetworkConfig.ConnectionHeaderProvider, Observer {

    private val networkClient: WebSocketClient
    private val networkLog: SplytNetworkingLog = SplytNetworkingLog()
    /**
     * Forwards each client callback to the matching networkLog method. It is attached only in init
     * and only when debug is enabled, so otherwise the log stays empty.
     */
    private val networkLogDelegate = object : RequestListener {
        override fun onRequestQueued(request: Request) {
            networkLog.logLocalRequestQueued(request)
        }

        override fun onRequestResponseReceived(request: Request, response: Response) {
            networkLog.logLocalRequestResponse(request, response)
        }

        override fun onRemoteRequestReceived(request: Request) {
            networkLog.logRemoteRequest(request)
        }
    }

    /**
     * Checks the debug flag on every read. Returns a time-ordered snapshot copy when the flag is
     * set, and null otherwise.
     */
    val logEntryList: List<SplytNetworkingLog.LogEntry>?
        get() = if (DebugConfig.isDebugEnabled)
            networkLog.logEntryList
        else
            null

    /**
     * NetworkRegistry is initialized and the header provider is set on the config before the
     * client is created from it, so the client is built from a config that already points back
     * here. The observer is added straight after creation.
     */
    init {
        NetworkRegistry.initialize(networkConfig)
        networkConfig.setHeaderProvider(this)
        networkClient = NetworkFactory.create(networkConfig)
        networkClient.connectionObservable.addObserver(this)

        if (DebugConfig.isDebugEnabled) {
            networkClient.setListener(networkLogDelegate)
        }
    }

    fun start() {
        networkClient.enableConnection()
    }

    /**
     * Uses the non-forced disable, while tearDownNetworking uses the forced one.
     */
    fun stop() {
        disableConnection(false)
    }

    private fun disableConnection(force: Boolean) {
        networkClient.disableConnection(force)
    }

    fun sendRequest(request: Request) {
        networkClient.sendRequest(request)
    }

    private fun getApplicationName(): String = "ltb"

    private val environmentName: String
        get() = "live"

    /**
     * Adds each handler to the client in argument order; unregister removes them the same way.
     */
    fun register(vararg listeners: RequestHandler<*>) {
        listeners.forEach { networkClient.addRequestListener(it) }
    }

    fun unregister(vararg listeners: RequestHandler<*>) {
        listeners.forEach { networkClient.removeRequestListener(it) }
    }

    /**
     * Builds a fresh map on every call, so a changed access token or locale is picked up the next
     * time headers are requested. A null token is sent as an empty string. A null or failing
     * installation ID leaves out the fingerprint header but still returns the rest of the map.
     */
    override fun getConnectionHeaders(): Map<String, String> {
        return HashMap<String, String>().apply {
            put("x-access-token", ApplicationStateCache.serverSession.accessToken ?: "")
            put("x-application", getApplicationName())
            put("x-environment", environmentName)
            put("x-locale", DisplayUtils.getLanguageTag(SplytApplication.getInstance()))

            try {
                InstallationId.getInstallationId(SplytApplication.getInstance())?.let {
                    put("x-device-fingerprint", it)
                }
            } catch (e: Exception) {
                Logger.e("Failed to read installation ID for WSAPI connection headers", e)
            }

            val versionInfo = AppBuildInfo.appVersion
            put("x-app-build-version", versionInfo.versionName)
            put("x-app-build-number", versionInfo.buildNumber.toString())
        }
    }

    /**
     * Any notification from the client's connection observable posts ProfileEvents.Reset, whatever
     * data carries. Notifications from any other observable are ignored.
     */
    override fun update(observable: Observable, data: Any?) {
        if (observable === networkClient.connectionObservable) {
            EventBus.getDefault().post(ProfileEvents.Reset())
        }
    }

    /**
     * Passes the client and callback to the shared RequestExecutor and returns its Future, so the
     * caller can wait on the check or cancel it.
     */
    fun checkReachability(timeout: Int, delegate: RequestExecutor.ResultCallback): Future<*> =
        RequestExecutor.getInstance().submit(timeout, networkClient, delegate)

    companion object {
        @get:JvmName("instance")
        var instance: SplytNetworking? = null

        fun getInstance(): SplytNetworking? = instance

        // Only one instance may exist, so a second call without tearDownNetworking throws. With
        // immediateStart false, the caller must call start on the instance itself.
        fun initializeNetworking(immediateStart: Boolean) {
            if (instance != null) {
                throw RuntimeException("SplytNetworking already initialized.")
            }

            val splytConnectionURL = ApiConfig.splytConnectionURL

            // Creates a throwaway layout and removes a detached view from it
            val layout = RelativeLayout(SplytApplication.getInstance())
            layout.removeView(View(SplytApplication.getInstance()))

            val networkConfig = networkConfigWithURL(splytConnectionURL)
            networkConfig.requestTimeout = 20000
            networkConfig.pongTimeout = 14650

            instance = SplytNetworking(networkConfig)

            if (immediateStart) {
                instance?.start()
            }
        }

        // Forces the connection off and clears the instance, which lets initializeNetworking
        // succeed again. With no instance it only sets null.
        fun tearDownNetworking() {
            instance?.disableConnection(true)
            instance = null
        }

        fun networkConfigWithURL(splytNetworkingURL: ServerEnvironment): NetworkConfig {
            return networkConfigWithURL(splytNetworkingURL.url, splytNetworkingURL.protocol)
        }

        // Each call returns a new config with the given URL and protocol, the retry limit and a
        // PassengerGson provider. Callers such as initializeNetworking set the timeouts
        // afterwards.
        fun networkConfigWithURL(url: String, protocol: String): NetworkConfig =
            NetworkConfig(url).apply {
                this.protocol = protocol
                setRetryLimit(30_000)
                gsonProvider = PassengerGson()
            }
    }
}
