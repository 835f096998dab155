/*
 * Callback through which a list reports the title and JSON text of the item that was picked.
 */
package com.zalretro.passenger.debug

interface JsonSelectListener {

    fun onJsonSelected(title: String, json: String)

}
