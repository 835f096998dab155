/*
 * Shows a full-screen list, titled with the network request log string, in a vertical RecyclerView
 * backed by JsonAdapter. The view is set up in notifyDelegatesInit after the base call, which is
 * where rootView is read. Selecting an item opens its JSON and title through
 * MainActivity.createIntent.
 */
package com.zalretro.passenger.debug

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.zalretro.passenger.debug.adapter.JsonAdapter
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import fr.airweb.lestaxisbleus.R
import io.a.a.b.ui.MainActivity

class JsonListFragment : BasePassengerFragment() {

    private lateinit var recyclerView: RecyclerView

    override val layoutId: Int
        get() = R.layout.fragment_recycler_only

    override val title: String get() {
        return getString(R.string.preferences_debug_net_request_log) ?: ""
    }

    override val isFullscreen: Boolean
        get() = true

    override fun notifyDelegatesInit(bundle: Bundle?) {
        super.notifyDelegatesInit(bundle)

        // The layout must contain recycler_view, because the non-null assertion throws if it is
        // missing.
        recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view)!!
        recyclerView.layoutManager = LinearLayoutManager(activity)
        val adapter = JsonAdapter(object : JsonSelectListener {
            override fun onJsonSelected(title: String, json: String) {
                startActivity(MainActivity.createIntent(activity, json, title))
            }
        })
        recyclerView.adapter = adapter
    }
}
