/*
 * Abstract request handler that always passes the application singleton as its context; the two
 * constructors differ only in whether the method name comes from a SplytEndpoint's method string
 * or is given as raw text.
 */
package com.zalretro.passenger.controller.network.base

import com.zalretro.network.c.Parameters
import com.zalretro.network.c.RequestHandler
import com.zalretro.network.c.RequestListener
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.controller.network.SplytEndpoint

abstract class SplytBaseRemoteRequestListener<P : Parameters>
    : RequestHandler<P>
{

    constructor(method: SplytEndpoint, delegate: RequestListener<P>) : super(
        SplytApplication.getInstance(),
        method.method,
        delegate
    )

    constructor(method: String, delegate: RequestListener<P>) : super(
        SplytApplication.getInstance(),
        method,
        delegate
    )

}
