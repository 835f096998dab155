/*
 * Stores and reads one Parcelable in a Bundle under a fixed key, so each put replaces the earlier
 * value.
 */
package com.zalretro.common.util

import android.os.Bundle
import android.os.Parcelable

object BundleHelper {

    fun putParcelableExtra(bundle: Bundle, item: Parcelable) {
        bundle.putParcelable("shared_parcel_object", item)
    }

    /**
     * A null bundle gives null; the type T is taken from the call site.
     */
    fun <T : Parcelable> getSharedParcel(bundle: Bundle?): T? = bundle?.getParcelable("shared_parcel_object")

}
