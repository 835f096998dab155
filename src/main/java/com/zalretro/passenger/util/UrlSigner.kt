package com.zalretro.passenger.util

import android.net.Uri
import com.zalretro.passenger.model.Dimensions

/**
 * Builds the URL of a remote image at the wanted size: the image server resizes by the `resize` parameter.
 */
object UrlSigner {

    fun sign(url: String?, dimensions: Dimensions): String? {
        if (url.isNullOrEmpty() || dimensions.dimensionString.isEmpty()) {
            return url
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("resize", dimensions.dimensionString).build().toString()
    }
}
