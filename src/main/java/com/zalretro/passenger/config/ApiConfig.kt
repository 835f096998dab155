package com.zalretro.passenger.config

import com.zalretro.common.endpoint.ServerEnvironment

/**
 * The backend the app connects to. Its URL is a setting: the JVM system property `splyt.ws.url`, else the
 * environment variable `SPLYT_WS_URL` (e.g. `ws://127.0.0.1:2001/` for the stand-in server); production without either.
 */
object ApiConfig {

    val splytConnectionURL: ServerEnvironment
        get() = (System.getProperty("splyt.ws.url") ?: System.getenv("SPLYT_WS_URL"))
            ?.let { ServerEnvironment("LOCAL", it) } ?: ServerEnvironment.production
}
