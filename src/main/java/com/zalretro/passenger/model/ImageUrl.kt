/*
 * Gson-mapped image url, readable anywhere but set only inside the class.
 */
package com.zalretro.passenger.model

import com.google.gson.annotations.SerializedName

class ImageUrl {
    @SerializedName("url")
    var url: String? = null
        private set
}
