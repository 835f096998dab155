package com.zalretro.passenger.config

import com.zalretro.common.endpoint.ServerEnvironment
import com.zalretro.passenger.util.AppConfig

/**
 * The backend the app connects to. Its URL is a setting: the JVM system property `splyt.ws.url`, else the
 * environment variable `SPLYT_WS_URL` (e.g. `ws://127.0.0.1:2001/` for the stand-in server); production without either.
 * On a debug build the debug tools' setting, once set, picks it: the custom server URL, else the environment named.
 */
object ApiConfig {

    private val environments = with(ServerEnvironment) { listOf(networkDev, localDev, dev, sandbox, production, qa) }

    val splytConnectionURL: ServerEnvironment
        get() = debugEnvironment ?: (System.getProperty("splyt.ws.url") ?: System.getenv("SPLYT_WS_URL"))
            ?.let { ServerEnvironment("LOCAL", it) } ?: ServerEnvironment.production

    /** Null off the debug build or while unset there (the environment at its default, PRODUCTION, leaves the setting above). */
    private val debugEnvironment: ServerEnvironment?
        get() = if (!DebugConfig.isDebugEnabled) null
            else AppConfig.getDebugCustomUrl()?.takeIf { it.isNotBlank() }?.let { ServerEnvironment("CUSTOM", it) }
                ?: environments.find { it.name == AppConfig.getDebugUrl() && it != ServerEnvironment.production }
}
