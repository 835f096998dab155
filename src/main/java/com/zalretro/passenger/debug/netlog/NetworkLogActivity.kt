package com.zalretro.passenger.debug.netlog

import android.os.Bundle
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.network.NetworkRegistry
import com.zalretro.network.i.Message
import com.zalretro.passenger.controller.network.SplytNetworking
import com.zalretro.passenger.controller.network.SplytNetworkingLog
import com.zalretro.passenger.debug.JsonListFragment
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.util.Logger
import fr.airweb.lestaxisbleus.R

/**
 * Lists the requests and responses of the network log (debug builds).
 */
class NetworkLogActivity : BaseActivity() {

    override fun createMainFragment(savedInstanceState: Bundle?): ScreenFragment = JsonListFragment()

    override fun getLayoutResId() = R.layout.activity_generic_fragment_splyt_toolbar

    companion object {

        val entries: List<SplytNetworkingLog.LogEntry>
            get() = SplytNetworking.getInstance()?.logEntryList ?: emptyList()

        /** Writes the whole network log to the log output. */
        fun dump() {
            for (entry in entries) {
                val request = (entry as? SplytNetworkingLog.RequestLogEntry)?.request
                val response = (entry as? SplytNetworkingLog.ResponseLogEntry)?.response
                val gson = NetworkRegistry.getInstance().gson // each message as it is (encrypted data: a string), left uncoded
                Logger.d("%s %s -> %s", entry.timeString, gson.toJson(request, Message::class.java), gson.toJson(response, Message::class.java))
            }
        }
    }
}
