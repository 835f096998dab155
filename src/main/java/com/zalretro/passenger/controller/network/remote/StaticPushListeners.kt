/*
 * Shares one network listener per push message type among any number of callers. The first
 * register call for a type creates its listener set and registers a RemoteListenerRequest that
 * dispatches each payload to every callback in that set. Each call returns an integer id, which
 * unregister uses to remove the callback and, once the set is empty, to remove the network
 * listener.
 */
package com.zalretro.passenger.controller.network.remote

import android.util.SparseArray
import com.zalretro.common.ListenerSet
import com.zalretro.network.c.Parameters
import com.zalretro.passenger.controller.network.SplytNetworking
import java.util.HashMap

/**
 * Provision of a static API so any class can feed into Splyt networking a push listener
 */
object StaticPushListeners {

    private var nextId = 1
    private val listenerSets = HashMap<RemoteListenerInfo, ListenerSet<(Parameters) -> Unit>>()
    private val registrations = SparseArray<Registration>()
    private val remoteListeners = HashMap<RemoteListenerInfo, RemoteListenerRequest>()

    fun <P: Parameters> register(info: RemoteListenerInfo, callback: (P) -> Unit): Int {
        val listenerSet = listenerSets[info] ?: run {
            val listenerSet = ListenerSet<(Parameters) -> Unit>()
            listenerSets[info] = listenerSet

            // Throws if SplytNetworking has no instance yet, so registration must wait until
            // networking is set up.
            SplytNetworking.instance!!.register(
                RemoteListenerRequest(info) { params -> listenerSet.dispatch { it(params) } }.also { remoteListeners[info] = it }
            )

            return@run listenerSet
        }

        val id = nextId++
        val wrappedCallback = callback as (Parameters) -> Unit
        registrations.put(id, Registration(info, wrappedCallback))
        listenerSet.add(wrappedCallback)
        return id
    }

    fun unregister(id: Int) {
        // Unknown or already removed ids are ignored.
        val registration = registrations[id] ?: return
        registrations.remove(id)

        val listenerSet = listenerSets[registration.info]!!
        listenerSet.remove(registration.callback)
        if (listenerSet.isEmpty()) {
            listenerSets.remove(registration.info)
            SplytNetworking.instance!!.unregister(remoteListeners.remove(registration.info)!!)
        }
    }

    private class Registration(
        val info: RemoteListenerInfo,
        val callback: (Parameters) -> Unit
    )
}
