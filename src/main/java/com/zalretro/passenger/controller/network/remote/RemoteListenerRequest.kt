/*
 * Adapts a RemoteListenerInfo into a base remote request listener: the info supplies the method
 * name and payload type, and each received payload goes straight to the callback.
 */
package com.zalretro.passenger.controller.network.remote

import com.zalretro.network.c.Parameters
import com.zalretro.network.c.RequestListener
import com.zalretro.passenger.controller.network.base.SplytBaseRemoteRequestListener

internal class RemoteListenerRequest(
        private val info: RemoteListenerInfo,
        private val callback: (Parameters) -> Unit)
    : SplytBaseRemoteRequestListener<Parameters>(
        info.method,
        object : RequestListener<Parameters>() {
            override fun onRequestReceived(params: Parameters) {
                callback(params)
            }
        }
    )
{
    override fun getParametersType() = info.typeToken
}
