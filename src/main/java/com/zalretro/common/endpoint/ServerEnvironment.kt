/*
 * Describes a named server endpoint as a name, a WebSocket URL and a protocol; the companion holds
 * one fixed instance per environment, each built with the two-argument constructor and so given
 * the default protocol.
 */
package com.zalretro.common.endpoint

class ServerEnvironment {
    val name: String
    val url: String
    val protocol: String

    constructor(name: String, url: String) {
        this.name = name
        this.url = url
        this.protocol = defaultProtocol
    }

    constructor(name: String, url: String, protocol: String) {
        this.name = name
        this.url = url
        this.protocol = protocol
    }

    companion object {
        /**
         * Must stay above the instances: companion properties initialize in order, and each
         * two-argument constructor call reads this value.
         */
        val defaultProtocol = "splyt-protocol"
        val networkDev = ServerEnvironment("NETWORK_DEV", "ws://10.0.1.12:2001/")
        val localDev = ServerEnvironment("LOCAL_DEV", "ws://localdev.example:2001/")
        val dev = ServerEnvironment("DEV", "wss://wsapi.dev.backend.example")
        val sandbox = ServerEnvironment("SANDBOX", "wss://sandbox-wsapi.backend.example/")
        val production = ServerEnvironment("PRODUCTION", "wss://wsapi.backend.example/")
        val qa = ServerEnvironment("QA", "wss://wsapi.qa.backend.example")
    }
}
