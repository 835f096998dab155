/*
 * Forwards a completed address load to a required callback and skips the call when the loaded list
 * is null, so the callback never sees null.
 */
package com.zalretro.passenger.cache

import com.zalretro.passenger.address.SavedAddress
import io.dao.BaseDao.GetAllCallback

/**
 * Callback for retrieving recent addresses from [RecentAddressCache.getRecentAddressList].
 */
class RecentAddressListCallback(private val callback: (List<SavedAddress>) -> Unit) : GetAllCallback<SavedAddress>() {

    override fun onGetAllCompleted(list: List<SavedAddress>?) {
        if (list != null) {
            callback(list)
        }
    }
}
