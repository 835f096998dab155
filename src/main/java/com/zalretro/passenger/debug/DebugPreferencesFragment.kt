/*
 * Builds the debug settings screen from an XML resource and wires each entry to a handler.
 * Object-browser entries map their key to an ObjectType, turn the matching cached object into JSON
 * with the shared Gson, and open it in MainActivity. Action entries relaunch the app, log out,
 * reset the tutorial or clear the stored config hash. A shared-preference listener is registered
 * in onCreate and removed in onDestroy, and it rebuilds networking whenever a debug URL setting
 * changes. Two more entries open the network request log or dump it.
 */
package com.zalretro.passenger.debug

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import com.google.gson.Gson
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.analytics.Analytics
import com.zalretro.passenger.controller.network.SplytNetworking
import com.zalretro.passenger.cache.ApplicationConfigCache
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.cache.NearestDriversCache
import com.zalretro.passenger.cache.RecentAddressCache
import com.zalretro.passenger.driver.SecureGson
import com.zalretro.passenger.ride.model.RideSelection
import com.zalretro.passenger.debug.netlog.NetworkLogActivity
import com.zalretro.passenger.util.AppConfig
import fr.airweb.lestaxisbleus.R
import io.a.a.b.model.JsonPayload
import io.a.a.b.ui.MainActivity

class DebugPreferencesFragment : PreferenceFragment() {

    /**
     * String resource ids whose text is the preference key of each object-browser entry. Each one
     * needs a matching branch in objectBrowserClickListener, otherwise a click on it returns
     * false.
     */
    private val objectBrowserKeys =
        intArrayOf(R.string.preferences_debug_objbrowser_appstate, R.string.preferences_debug_objbrowser_appconfig, R.string.preferences_debug_objbrowser_passenger, R.string.preferences_debug_objbrowser_operator, R.string.preferences_debug_objbrowser_journeyrequest, R.string.preferences_debug_objbrowser_journey, R.string.preferences_debug_objbrowser_activejourneypassengergroup, R.string.preferences_debug_objbrowser_neardrivers, R.string.preferences_debug_objbrowser_recentaddress, R.string.preferences_debug_objbrowser_rideoptions)

    /**
     * Keys for the one-shot actions handled by actionClickListener. Any of these keys missing from
     * the XML is skipped by bindClickListeners.
     */
    private val actionKeys = intArrayOf(R.string.preferences_debug_app_relaunch, R.string.preferences_debug_clear_config_hash, R.string.preferences_debug_app_logout, R.string.preferences_debug_app_reset_tutorial)

    /**
     * Kept in a field so that the same instance can be unregistered in onDestroy.
     */
    private val prefChangeListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
            when (key) {
                // Both the preset and the custom URL keys trigger a rebuild, and any other key
                // falls through and does nothing.
                SplytApplication.instance.getString(R.string.preferences_debug_url_key), SplytApplication.instance.getString(R.string.preferences_debug_url_custom_key) -> {
                    // Networking is torn down before it is initialized again, so the new setup
                    // never starts while the previous one is still in place.
                    SplytNetworking.tearDownNetworking()
                    SplytNetworking.initializeNetworking(true)
                }
            }
        }
    }

    private val objectBrowserClickListener: Preference.OnPreferenceClickListener = object : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            val key = preference.key
            // Resolves the clicked key against the resource strings. A null or unknown key reaches
            // the else branch, and the elvis return then reports the click as not handled.
            val objectType =
                when (key) {
                        getString(R.string.preferences_debug_objbrowser_appstate) -> {
                            ObjectType.APP_STATE
                        }
                        getString(R.string.preferences_debug_objbrowser_appconfig) -> {
                            ObjectType.APP_CONFIG
                        }
                        getString(R.string.preferences_debug_objbrowser_passenger) -> {
                            ObjectType.PASSENGER
                        }
                        getString(R.string.preferences_debug_objbrowser_operator) -> {
                            ObjectType.OPERATOR
                        }
                        getString(R.string.preferences_debug_objbrowser_journeyrequest) -> {
                            ObjectType.JOURNEY_REQUEST
                        }
                        getString(R.string.preferences_debug_objbrowser_journey) -> {
                            ObjectType.JOURNEY
                        }
                        getString(R.string.preferences_debug_objbrowser_activejourneypassengergroup) -> {
                            ObjectType.ACTIVE_JOURNEY_PASSENGER_GROUP
                        }
                        getString(R.string.preferences_debug_objbrowser_neardrivers) -> {
                            ObjectType.NEAREST_DRIVERS
                        }
                        getString(R.string.preferences_debug_objbrowser_recentaddress) -> {
                            ObjectType.RECENT_ADDRESSES
                        }
                        getString(R.string.preferences_debug_objbrowser_rideoptions) -> {
                            ObjectType.RIDE_OPTIONS
                        }
                        else -> {
                            null
                        }
                    }
                    ?: return false

            // The preference key also serves as the title in the viewer.
            launchJsonViewer(objectType, key)
            return true
        }
    }

    private val actionClickListener: Preference.OnPreferenceClickListener = object : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            val key = preference.key
            // A preference without a key falls straight through to return false.
            if (key != null) {
                when (key) {
                    getString(R.string.preferences_debug_app_relaunch) -> {
                        SplytApplication.instance.openSplash()
                        return true
                    }
                    getString(R.string.preferences_debug_clear_config_hash) -> {
                        val appConfig = ApplicationConfigCache.get()
                        // The cache is written back only when a hash was set, so a second click
                        // does no update. Analytics are reset in both cases.
                        if (appConfig.lastConfigHash != null) {
                            appConfig.lastConfigHash = null
                            ApplicationConfigCache.update(appConfig)
                        }
                        Analytics.reset()
                        return true
                    }
                    getString(R.string.preferences_debug_app_logout) -> {
                        SplytApplication.instance.logoutAndRestart()
                        return true
                    }
                    getString(R.string.preferences_debug_app_reset_tutorial) -> {
                        AppConfig.clearTutorial()
                        return true
                    }
                }
            }
            // Keys this listener does not know are reported as not handled.
            return false
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The XML must be inflated before any findPreference call below, otherwise every lookup
        // returns null and no listener gets bound.
        addPreferencesFromResource(R.xml.preferences_debug)
        AppConfig.registerListener(prefChangeListener)
        bindClickListeners(objectBrowserKeys, objectBrowserClickListener)
        bindClickListeners(actionKeys, actionClickListener)

        // Each of these optional entries is wired only if it is present in the XML.
        findPreference(getString(R.string.preferences_debug_net_request_log))?.let {
            it.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    startActivity(Intent(activity, NetworkLogActivity::class.java))
                    return true
                }
            }
        }

        findPreference(getString(R.string.preferences_debug_net_request_dump_log))?.let {
            it.onPreferenceClickListener = NetLogDumpClickListener
        }

        // Replaces MainActivity.gson with one built by SecureGson, so the gson getter below uses
        // it instead of SplytApplication.gson.
        configureGson()
    }

    private fun configureGson() {
        MainActivity.gson = SecureGson().createGsonBuilder()
            .create()
    }

    /**
     * Uses the string for each id as a preference key. An id with no matching entry gives null and
     * is skipped.
     */
    private fun bindClickListeners(ids: IntArray, listener: Preference.OnPreferenceClickListener) {
        ids.map { id -> findPreference(getString(id)) }
            .forEach { preference ->
                preference?.onPreferenceClickListener = listener
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registration in onCreate, so the fragment stops reacting to URL changes
        // once it is destroyed.
        AppConfig.unregisterListener(prefChangeListener)
    }

    // Objects that can be opened as JSON in the object browser
    private enum class ObjectType {
        APP_STATE,
        APP_CONFIG,
        PASSENGER,
        OPERATOR,
        JOURNEY_REQUEST,
        JOURNEY,
        ACTIVE_JOURNEY_PASSENGER_GROUP,
        NEAREST_DRIVERS,
        RECENT_ADDRESSES,
        RIDE_OPTIONS
    }

    /**
     * Falls back to the application-wide Gson when MainActivity.gson is null.
     */
    private val gson: Gson
        get() {
            return MainActivity.gson ?: SplytApplication.gson
        }

    /**
     * Turns the chosen object into JSON, wraps it in a JsonPayload with the key as its title, puts
     * that under the KEY_DATA extra and starts MainActivity.
     */
    private fun launchJsonViewer(objectType: ObjectType, key: String) {
        val jsonPayload = JsonPayload(dumpState(objectType)).apply {
            title = key
        }
        val intent = Intent(activity, MainActivity::class.java)
        intent.putExtra("KEY_DATA", jsonPayload)
        startActivity(intent)
    }

    /**
     * Returns the chosen cached object as JSON, or null when nothing is cached. The when covers
     * every ObjectType, so adding a constant needs a new branch here.
     */
    private fun dumpState(objectType: ObjectType): String? {
        // Read once, so that JOURNEY and ACTIVE_JOURNEY_PASSENGER_GROUP come from the same
        // snapshot. A null journey gives a null group.
        val journey = JourneyCache.get()
        val value =
            when (objectType) {
                ObjectType.APP_STATE -> ApplicationStateCache.get()
                ObjectType.APP_CONFIG -> ApplicationConfigCache.get()
                ObjectType.PASSENGER -> ApplicationStateCache.getPassenger()
                ObjectType.OPERATOR -> RideSelection.getPartnerInfo()
                ObjectType.JOURNEY_REQUEST -> JourneyCache.journeyRequest
                ObjectType.JOURNEY -> journey
                ObjectType.ACTIVE_JOURNEY_PASSENGER_GROUP -> journey?.activeJourneyPassengerGroup
                ObjectType.NEAREST_DRIVERS -> NearestDriversCache.get()
                ObjectType.RECENT_ADDRESSES -> RecentAddressCache.get()
                ObjectType.RIDE_OPTIONS -> ApplicationStateCache.getRideOptions()
            }

        return if (value != null) gson.toJson(value) else null
    }
}
