/*
 * Shows the debug preferences fragment filling the activity's content area.
 */
package com.zalretro.passenger.debug.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.zalretro.passenger.debug.DebugPreferencesFragment

/**
 * Debug tools screen: hosts the debug preferences.
 */
class DebugActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .replace(android.R.id.content, DebugPreferencesFragment())
                    .commit()
        }
    }
}
