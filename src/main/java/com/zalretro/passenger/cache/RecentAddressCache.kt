package com.zalretro.passenger.cache

import com.zalretro.common.model.Geocode
import com.zalretro.passenger.dao.RecentAddressDao as RecentAddressDAO
import com.zalretro.passenger.address.SavedAddress
import io.dao.BaseDao.GetAllCallback

/**
 * Caches the recent addresses searched by a passenger.
 */
object RecentAddressCache : Cache<List<SavedAddress>?> {

    override fun get(): List<SavedAddress> {
        return RecentAddressDAO.getInstance().all
    }

    /**
     * The callback may be null, in which case the loaded list is dropped.
     */
    override fun getAsync(callback: ((List<SavedAddress>?) -> Unit)?) {
        RecentAddressDAO.getRecentAddressList(RecentAddressItemsCallback(callback))
    }

    /**
     * A null list is ignored; clear() is overridden so that clearing does not depend on
     * update(null).
     */
    override fun update(addresses: List<SavedAddress>?) {
        if (addresses != null) {
            RecentAddressDAO.getInstance().saveAll(addresses)
        }
    }

    override fun clear() {
        RecentAddressDAO.getInstance().clear()
    }

    /**
     * Returns a cached address with the matching geocode.
     * @param geocode
     * @return a previously cached address.
     */
    fun getWithGeocode(geocode: Geocode?): SavedAddress? {
        return RecentAddressDAO.getWithGeocode(geocode)
    }

    /**
     * Moves the address to the front of the recent address list.
     * @param address to update in the list.
     */
    fun bumpRecentAddress(address: SavedAddress?) {
        RecentAddressDAO.bumpRecentAddress(address)
    }

    /**
     * Returns a list of recently searched addresses.
     * @param callback callback passed the list of recent addresses.
     */
    fun getRecentAddressList(callback: (List<SavedAddress>) -> Unit) {
        // The wrapper skips the callback when the DAO delivers a null list, so the callback only
        // ever receives a non-null list.
        RecentAddressDAO.getRecentAddressList(getCallbackWrapper(callback))
    }

    private fun getCallbackWrapper(callback: (List<SavedAddress>) -> Unit): GetAllCallback<SavedAddress> {
        return RecentAddressListCallback(callback)
    }

    fun remove(address: SavedAddress?) {
        RecentAddressDAO.getInstance().delete(address)
    }
}
