/*
 * Stateless, shared preference click handler that calls NetworkLogActivity.dump and always reports
 * the click as handled.
 */
package com.zalretro.passenger.debug

import android.preference.Preference
import com.zalretro.passenger.debug.netlog.NetworkLogActivity

internal object NetLogDumpClickListener : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        NetworkLogActivity.dump()
        return true
    }
}
