/*
 * Session state for a signed-in user: tokens, an id and a locale, plus flags recording whether the
 * locale and push token were already submitted. setLocale clears the locale-submitted flag when a
 * stored locale is replaced by a different one.
 */
package com.zalretro.common.model

import com.google.gson.annotations.SerializedName

class UserSession : Identifiable() {
    @SerializedName("accessToken")
    var accessToken: String?=null

    @SerializedName("id")
    private var id:String? =null
    override fun getId(): String? {
        return id
    }
    override fun setId(id:String?) {
        this.id = id
    }
    @SerializedName("gcmToken")
    var gcmToken: String?=null
    @SerializedName("locale")
    private var locale:String?=null
    @SerializedName("isLocaleSubmitted")
    private var isLocaleSubmitted = false
    fun setLocale(locale:String?) {
        if (null!=this.locale && !this.locale!!.equals(locale))
            isLocaleSubmitted = false

        this.locale = locale
    }
    @SerializedName("isPushTokenSubmited")
    private var isPushTokenSubmited = false
    var isPushTokenSubmitted: Boolean
        get() = isPushTokenSubmited
        set(pushTokenSubmitted) {
            isPushTokenSubmited = pushTokenSubmitted
        }
    fun setLocaleSubmitted(localeSubmitted: Boolean) {
        isLocaleSubmitted = localeSubmitted
    }
    /**
     * True when the locale was not yet submitted, or when the given locale equals the stored one.
     * With "en" submitted, "en" passes and "fr" fails until setLocale("fr") clears the flag.
     */
    fun canSubmitLocale(locale: String?): Boolean =
        !isLocaleSubmitted || null!=locale && locale==this.locale
    fun hasGcmToken(): Boolean =
        !gcmToken.isNullOrEmpty()

    fun hasAccessToken(): Boolean =
        !accessToken.isNullOrEmpty()
}
