/*
 * Shows the network log entries as two-line rows, the time and request method as title and the
 * request type as subtitle. A tap serialises the entry's request and response with the registry's
 * Gson into one JSON object and passes its text, with the title, to the listener.
 */
package com.zalretro.passenger.debug.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.zalretro.network.NetworkRegistry
import com.zalretro.network.i.SerializableMessage
import com.zalretro.passenger.controller.network.SplytNetworkingLog
import com.zalretro.passenger.debug.JsonSelectListener
import com.zalretro.passenger.debug.netlog.NetworkLogActivity

/**
 * The network log entries, one row each; a tap hands the entry's request and response as JSON to the listener.
 */
class JsonAdapter(private val listener: JsonSelectListener) : RecyclerView.Adapter<JsonAdapter.EntryHolder>() {

    /**
     * Taken once when the adapter is made; if NetworkLogActivity.entries fell back to an empty
     * list then, the adapter stays empty.
     */
    private val entries = NetworkLogActivity.entries

    override fun getItemCount() = entries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = EntryHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: EntryHolder, position: Int) {
        // Entries that are not request entries still get a row with their time but a blank method
        // and subtitle, and a tap on them sends nulls.
        val entry = entries[position] as? SplytNetworkingLog.RequestLogEntry
        val title = "${entries[position].timeString} ${entry?.requestMethod ?: ""}"
        holder.title.text = title
        holder.subtitle.text = entry?.requestTypeLabel
        holder.itemView.setOnClickListener {
            val json = JsonObject()
            // Serialised with SerializableMessage as the declared type, so Gson picks the adapter
            // registered for that type, like the one BaseGsonBuilder adds, rather than the runtime
            // class.
            json.add("request", NetworkRegistry.getInstance().gson.toJsonTree(entry?.request, SerializableMessage::class.java))
            // The response is there only when the entry is also a ResponseLogEntry; otherwise it
            // serialises to a JSON null.
            json.add("response", NetworkRegistry.getInstance().gson.toJsonTree((entry as? SplytNetworkingLog.ResponseLogEntry)?.response, SerializableMessage::class.java))
            listener.onJsonSelected(title, json.toString())
        }
    }

    class EntryHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * text1 and text2 are the two text views of simple_list_item_2.
         */
        val title = view.findViewById<View>(android.R.id.text1) as TextView
        val subtitle = view.findViewById<View>(android.R.id.text2) as TextView
    }
}
