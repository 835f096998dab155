/*
 * Passes the DAO's loaded address list to an optional callback; with no callback, the result is
 * dropped.
 */
package com.zalretro.passenger.cache

import com.zalretro.passenger.address.SavedAddress
import io.dao.BaseDao.GetAllCallback

/**
 * Callback for [RecentAddressCache.getAsync].
 */
class RecentAddressItemsCallback(private val callback: ((List<SavedAddress>?) -> Unit)?) : GetAllCallback<SavedAddress>() {

    override fun onGetAllCompleted(items: List<SavedAddress>) {
        callback?.invoke(items)
    }
}
