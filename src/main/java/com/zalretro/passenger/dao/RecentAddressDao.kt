/*
 * Stores recently used addresses and reads them through two database views: one listing every
 * record and one keyed by a SHA-256 hash of each address's location. Access goes through
 * getInstance, which on its first call deletes every stored record that fails its validity check.
 * getWithGeocode finds an address by hashing a geocode in the same way. bumpRecentAddress
 * refreshes the usage time and saves, and getRecentAddressList delivers the full list
 * asynchronously to a callback.
 */
package com.zalretro.passenger.dao

import com.couchbase.lite.Emitter
import com.couchbase.lite.View
import com.google.gson.reflect.TypeToken
import com.zalretro.common.model.Geocode
import com.zalretro.passenger.address.SavedAddress as AddressRecent
import com.zalretro.passenger.util.JsonUtils
import io.dao.BaseDao.FilteredMapFunction
import io.dao.BaseDao.GetAllCallback
import io.dao.BaseDao.MapFunction
import java.lang.reflect.Type

/**
 * Data access object for the recent addresses.
 */
class RecentAddressDao: PassengerBaseDao<AddressRecent>(TYPE) {
    private class RecentAddressTypeToken : TypeToken<AddressRecent>()
    /**
     * Set once invalid records have been purged, so the full scan runs at most once per instance.
     */
    private var isHavePerformedMaintenance = false

    @Synchronized
    private fun checkAndPerformMaintenance() {
        // Deletes all invalid records, once per instance.
        if (!isHavePerformedMaintenance) {
            // Copied before any deletion, so the loop walks a snapshot.
            val recentAddresses: List<AddressRecent> = ArrayList(getAll())
            for (address in recentAddresses.filter { !it.isValid }) {
                delete(address)
            }

            isHavePerformedMaintenance = true
        }
    }

    private val recentAddressView: View
        get() = createView(VIEW_RECENTS, RecentAddressFilter(), "3")
    private val recentAddressByGeocodeView: View
        get() = createView(VIEW_RECENTS_BY_GEOCODE, RecentAddressByGeocodeMapper(), "2")

    override fun getObjectType(): Type {
        return RecentAddressTypeToken().type
    }

    /**
     * Accepting every address makes the recents view list all records.
     */
    class RecentAddressFilter: FilteredMapFunction<AddressRecent>() {
        override fun shouldMap(address: AddressRecent): Boolean {
            // Don't filter anything.
            return true
        }
    }

    class RecentAddressByGeocodeMapper: MapFunction<AddressRecent>() {
        override fun map(address: AddressRecent, emitter: Emitter) {
            // getWithGeocode must hash an equal location to hit this key; the emitted value is
            // null, so only the key matters.
            emitter.emit(JsonUtils.toSha256Hash(address.getLocation()), null)
        }
    }

    companion object {
        private const val TYPE: String = "recent_address"
        private const val VIEW_RECENTS: String = "recents"
        private const val VIEW_RECENTS_BY_GEOCODE: String = "recents_by_geocode"
        private val mInstance: RecentAddressDao = RecentAddressDao()

        private fun getMInstance(): RecentAddressDao {
            return mInstance
        }

        fun getInstance(): RecentAddressDao {
            getMInstance().checkAndPerformMaintenance()
            return getMInstance()
        }

        fun getWithGeocode(geocode: Geocode?): AddressRecent? {
            if (geocode != null) {
                val dao = getInstance()
                val hash = JsonUtils.toSha256Hash(geocode)

                val models: List<AddressRecent> = dao.getAll(dao.recentAddressByGeocodeView, listOf(hash as Any))
                // If several records share the hash, the first one returned is used; no match
                // gives null.
                return if (models.isNotEmpty()) models[0] else null
            } else {
                return null
            }
        }

        fun bumpRecentAddress(recent: AddressRecent?) {
            recent?.bumpUsageTime()
            // A null recent is ignored; otherwise the bumped usage time is persisted.
            recent?.let { getInstance().save(it) }
        }

        fun getRecentAddressList(callback: GetAllCallback<AddressRecent>) {
            val dao = getInstance()
            getRecentAddress(dao, dao.recentAddressView, callback)
        }

        private fun getRecentAddress(dao: RecentAddressDao, view: View, callback: GetAllCallback<AddressRecent>) {
            // Results arrive later through the callback rather than being returned.
            dao.getAllAsync(view, null, callback)
        }
    }

}
