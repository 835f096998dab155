/*
 * Persists the passenger's choices and app state in the default SharedPreferences, including saved
 * addresses, the last partner, car, pricing and payment selections, the last pickup point, and
 * tutorial and onboarding progress. One private instance holds the preferences, and every public
 * function in the companion goes through its typed read and write helpers. Objects are stored as
 * Gson JSON, enums by name, and doubles as their raw long bits. Most readers fall back to a
 * default or null when a key is absent. Writes use apply(), which updates the in-memory values at
 * once and saves to disk in the background; clearSession and clearTutorial drop groups of keys,
 * and resetDefaults rewrites the car and pricing.
 */
package com.zalretro.passenger.util

import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.preference.PreferenceManager
import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonSyntaxException
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.address.SavedAddress
import com.zalretro.passenger.booking.types.CarType
import com.zalretro.passenger.booking.types.PaymentType
import com.zalretro.passenger.booking.types.PricingType
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.model.partner.Partner
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.ui.view.registration.RegistrationStates.ResendState
import fr.airweb.lestaxisbleus.R

/** Typed access to the app's default shared preferences. */
class AppConfig private constructor() {
    /**
     * Built from the application object held by SplytApplication.instance, so that instance must
     * exist before the first companion call touches config.
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(SplytApplication.instance)

    private fun readInt(key: String, defValue: Int): Int {
        return preferences.getInt(key, defValue)
    }

    private fun readString(key: String, defValue: String? = null): String? {
        return preferences.getString(key, defValue)
    }

    private fun readBoolean(key: String, defValue: Boolean = false): Boolean {
        return preferences.getBoolean(key, defValue)
    }

    private fun readLong(key: String, defValue: Long): Long {
        return preferences.getLong(key, defValue)
    }

    /**
     * SharedPreferences has no double type, so the default is passed as its long bits and the
     * stored long is turned back into a double; the default 0.0 travels as bits 0L.
     */
    private fun readDouble(key: String, defValue: Double = 0.0): Double {
        return Double.fromBits(readLong(key, defValue.toBits()))
    }

    /**
     * Passing null to putString removes the key, so writing null works like remove.
     */
    private fun writeString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    private fun writeBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    private fun writeLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    private fun writeDouble(key: String, value: Double) {
        writeLong(key, value.toBits())
    }

    private fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    private fun contains(key: String): Boolean {
        return preferences.contains(key)
    }

    /**
     * Reads and rewrites in one edit; an absent key counts as 0, so the first call stores 1.
     */
    private fun increment(key: String) {
        preferences.edit().putInt(key, readInt(key, 0) + 1).apply()
    }



    companion object {
        /**
         * These names are the stored keys, so renaming one leaves any value already saved under
         * the old name unread.
         */
        private const val KEY_LAST_PARTNER_INFO = "KEY_LAST_PARTNER_INFO"
        private const val KEY_ADDRESS_HOME = "KEY_ADDRESS_HOME"
        private const val KEY_ADDRESS_WORK = "KEY_ADDRESS_WORK"
        private const val KEY_SELECTED_CAR = "KEY_SELECTED_CAR"
        private const val KEY_PAYMENT_TYPE = "KEY_PAYMENT_TYPE"
        private const val KEY_SELECTED_LAST_PAYMENT_METHOD_ID = "KEY_SELECTED_LAST_PAYMENT_METHOD_ID"
        private const val KEY_SELECTED_PRICING = "KEY_SELECTED_PRICING"
        private const val KEY_NOT_SHOW_SCREEN_JOURNEY = "KEY_NOT_SHOW_SCREEN_JOURNEY"
        private const val KEY_DRIVER_NOT_FOUND = "KEY_DRIVER_NOT_FOUND"
        private const val KEY_LAST_PICKUP_LATITUDE = "KEY_LAST_PICKUP_LATITUDE"
        private const val KEY_LAST_PICKUP_LONGITUDE = "KEY_LAST_PICKUP_LONGITUDE"
        private const val KEY_REFERRAL_PROMO_CODE = "KEY_REFERRAL_PROMO_CODE"
        private const val KEY_RESEND_CODE_STATE = "KEY_RESEND_CODE_STATE"
        private const val KEY_TUTORIAL_PREBOOK = "KEY_TUTORIAL_PREBOOK"
        private const val KEY_TUTORIAL_MATCHING_STEP = "KEY_TUTORIAL_MATCHING_STEP"
        private const val KEY_ONBOARDING_COMPLETE = "KEY_ONBOARDING_COMPLETE"

        /**
         * Resolved from string resources once, when the companion is first initialised, which also
         * needs SplytApplication.instance.
         */
        private val debugUrlKey = SplytApplication.instance.getString(R.string.preferences_debug_url_key)
        private val debugCustomUrlKey = SplytApplication.instance.getString(R.string.preferences_debug_url_custom_key)
        private val debugUrlDefault = SplytApplication.instance.getString(R.string.preferences_debug_url_default)

        // Single shared instance, created on first use
        private val config: AppConfig by lazy(LazyThreadSafetyMode.NONE, ::AppConfig)

        /**
         * SharedPreferences keeps only a weak reference to a listener, so the caller must hold its
         * own strong reference or callbacks can stop.
         */
        fun registerListener(listener: OnSharedPreferenceChangeListener) {
            config.preferences.registerOnSharedPreferenceChangeListener(listener)
        }

        fun unregisterListener(listener: OnSharedPreferenceChangeListener) {
            config.preferences.unregisterOnSharedPreferenceChangeListener(listener)
        }

        /**
         * Returns a new empty Partner instead of null when the key is missing or empty, so callers
         * always get an object.
         */
        fun getLastPartnerInfo(): Partner {
            val partnerJson = config.readString(KEY_LAST_PARTNER_INFO)
            return if (partnerJson.isNullOrEmpty()) Partner() else SplytApplication.gson.fromJson(partnerJson, Partner::class.java)
        }

        /**
         * A null partner removes the key, so the next read yields an empty Partner.
         */
        fun setLastPartnerInfo(lastPartnerInfo: Partner?) {
            if (lastPartnerInfo != null) {
                config.writeString(KEY_LAST_PARTNER_INFO, SplytApplication.gson.toJson(lastPartnerInfo))
            } else {
                config.remove(KEY_LAST_PARTNER_INFO)
            }
        }

        /**
         * Missing or empty JSON yields null; the work address below follows the same shape under
         * its own key.
         */
        fun getHomeAddress(): SavedAddress? {
            val savedHomeAddress = config.readString(KEY_ADDRESS_HOME)
            return if (!savedHomeAddress.isNullOrEmpty()) SplytApplication.gson.fromJson(savedHomeAddress, SavedAddress::class.java) else null
        }

        fun setHomeAddress(homeAddress: SavedAddress?) {
            if (homeAddress != null) {
                config.writeString(KEY_ADDRESS_HOME, SplytApplication.gson.toJson(homeAddress))
            } else {
                config.remove(KEY_ADDRESS_HOME)
            }
        }

        fun getWorkAddress(): SavedAddress? {
            val savedWorkAddress = config.readString(KEY_ADDRESS_WORK)
            return if (!savedWorkAddress.isNullOrEmpty()) SplytApplication.gson.fromJson(savedWorkAddress, SavedAddress::class.java) else null
        }

        fun setWorkAddress(workAddress: SavedAddress?) {
            if (workAddress != null) {
                config.writeString(KEY_ADDRESS_WORK, SplytApplication.gson.toJson(workAddress))
            } else {
                config.remove(KEY_ADDRESS_WORK)
            }
        }

        /**
         * Enums are stored by name; a null value, or a stored name that no CarType constant
         * matches (valueOf throws IllegalArgumentException), falls back to STANDARD.
         */
        fun getSelectedCar(): CarType {
            val savedCarType = config.readString(KEY_SELECTED_CAR)
            return try {
                if (savedCarType != null) CarType.valueOf(savedCarType) else CarType.STANDARD
            } catch (e: IllegalArgumentException) {
                CarType.STANDARD
            }
        }

        fun setSelectedCar(car: CarType) {
            config.writeString(KEY_SELECTED_CAR, car.name)
        }

        /**
         * Same fallback rule as the car, with ONLINE as the default.
         */
        fun getPaymentType(): PaymentType {
            val savedPaymentType = config.readString(KEY_PAYMENT_TYPE)
            return try {
                if (savedPaymentType != null) PaymentType.valueOf(savedPaymentType) else PaymentType.ONLINE
            } catch (e: IllegalArgumentException) {
                PaymentType.ONLINE
            }
        }

        /**
         * Also overwrites the stored payment method id with payment.toString(), replacing any
         * specific method chosen earlier.
         */
        fun setPaymentType(payment: PaymentType) {
            config.writeString(KEY_PAYMENT_TYPE, payment.name)
            setSelectedPaymentMethodId(payment.toString())
        }

        fun getSelectedPaymentMethodId(): String? {
            return config.readString(KEY_SELECTED_LAST_PAYMENT_METHOD_ID)
        }

        /**
         * A null id removes the key, which initDefaultPayment then treats as "nothing selected".
         */
        fun setSelectedPaymentMethodId(paymentMethod: String?) {

            config.writeString(KEY_SELECTED_LAST_PAYMENT_METHOD_ID, paymentMethod)
        }

        /**
         * Same fallback rule as the car, with GF as the default.
         */
        fun getSelectedPricing(): PricingType {
            val selectedPricing = config.readString(KEY_SELECTED_PRICING)
            return try {
                if (selectedPricing != null) PricingType.valueOf(selectedPricing) else PricingType.GF
            } catch (e: IllegalArgumentException) {
                PricingType.GF
            }
        }

        fun setSelectedPricing(pricing: PricingType) {
            config.writeString(KEY_SELECTED_PRICING, pricing.name)
        }

        /**
         * TextUtils.isEmpty covers both null and "", and JSON that Gson cannot parse is also
         * returned as null.
         */
        fun getNotShowScreenJourney(): Ride? {
            val journeyJson = config.readString(KEY_NOT_SHOW_SCREEN_JOURNEY)
            var journey: Ride? = null
            if (!TextUtils.isEmpty(journeyJson)) {
                try {
                    journey = SplytApplication.gson.fromJson(journeyJson, Ride::class.java)
                } catch (e: JsonSyntaxException) {
                    // Unreadable journey is treated as absent
                }

            }

            return journey
        }

        fun setNotShowScreenJourney(journey: Ride?) {
            if (journey == null) {
                config.remove(KEY_NOT_SHOW_SCREEN_JOURNEY)
            } else {
                val journeyJson = SplytApplication.gson.toJson(journey)
                config.writeString(KEY_NOT_SHOW_SCREEN_JOURNEY, journeyJson)
            }
        }

        /**
         * The non-null assertion relies on debugUrlDefault being returned when the key is absent.
         */
        fun getDebugUrl(): String {
            return config.readString(debugUrlKey, debugUrlDefault)!!
        }

        fun getDebugCustomUrl(): String? {
            return config.readString(debugCustomUrlKey)
        }

        fun setDriverNotFound(driverNotfound: Boolean) {
            config.writeBoolean(KEY_DRIVER_NOT_FOUND, driverNotfound)
        }

        fun isDriverNotFound(): Boolean {
            return config.readBoolean(KEY_DRIVER_NOT_FOUND)
        }

        /**
         * A null location is ignored, so the previous pickup stays stored.
         */
        fun setLastPickupLocation(pickupLocation: LatLng?) {
            if (pickupLocation != null) {
                config.writeDouble(KEY_LAST_PICKUP_LATITUDE, pickupLocation.latitude)
                config.writeDouble(KEY_LAST_PICKUP_LONGITUDE, pickupLocation.longitude)
            }
        }

        /**
         * Needs both coordinates, so a lone latitude or longitude yields null instead of a
         * half-filled point.
         */
        fun getLastPickupLocation(): LatLng? {
            return if (config.contains(KEY_LAST_PICKUP_LATITUDE) && config.contains(KEY_LAST_PICKUP_LONGITUDE)) LatLng(config.readDouble(KEY_LAST_PICKUP_LATITUDE), config.readDouble(KEY_LAST_PICKUP_LONGITUDE)) else null
        }

        fun setReferralPromoCode(referralPromoCode: String?) {
            config.writeString(KEY_REFERRAL_PROMO_CODE, referralPromoCode)
        }

        fun getReferralPromoCode(): String? {
            return config.readString(KEY_REFERRAL_PROMO_CODE)
        }

        fun setResendCodeState(state: ResendState?) {
            if (state != null) {
                config.writeString(KEY_RESEND_CODE_STATE, SplytApplication.gson.toJson(state))
            } else {
                config.remove(KEY_RESEND_CODE_STATE)
            }
        }

        /**
         * With no stored state, a fresh ResendState() is returned rather than null.
         */
        fun getResendCodeState(): ResendState {
            val existingState = config.readString(KEY_RESEND_CODE_STATE)
            return if (existingState.isNullOrEmpty()) ResendState() else SplytApplication.gson.fromJson(existingState, ResendState::class.java)
        }

        fun isTutorialPrebook(): Boolean {
            return config.readBoolean(KEY_TUTORIAL_PREBOOK, false)
        }

        fun markTutorialPrebook() {
            config.writeBoolean(KEY_TUTORIAL_PREBOOK, true)
        }

        /**
         * Stays 0 until the first increment and after clearTutorial.
         */
        fun getTutorialMatchingStep(): Int {
            return config.readInt(KEY_TUTORIAL_MATCHING_STEP, 0)
        }

        /**
         * Adds one to the stored step, so three calls from a cleared state give 3.
         */
        fun incrementTutorialMatchingStep() {
            config.increment(KEY_TUTORIAL_MATCHING_STEP)
        }

        /**
         * Resets both tutorial flags, so the prebook tutorial and the matching steps run again
         * from step 0.
         */
        fun clearTutorial() {
            config.remove(KEY_TUTORIAL_PREBOOK)
            config.remove(KEY_TUTORIAL_MATCHING_STEP)
        }

        /**
         * Removes the per-session keys only; addresses, car, pricing, last partner, tutorial,
         * onboarding and debug URLs are kept.
         */
        fun clearSession() {
            config.remove(KEY_PAYMENT_TYPE)
            config.remove(KEY_NOT_SHOW_SCREEN_JOURNEY)
            config.remove(KEY_SELECTED_LAST_PAYMENT_METHOD_ID)
            config.remove(KEY_DRIVER_NOT_FOUND)
            config.remove(KEY_LAST_PICKUP_LATITUDE)
            config.remove(KEY_LAST_PICKUP_LONGITUDE)
            config.remove(KEY_REFERRAL_PROMO_CODE)
            config.remove(KEY_RESEND_CODE_STATE)
        }

        /**
         * Writes the same values that the getters use as fallbacks, so later reads match a fresh
         * install even if those fallbacks change.
         */
        fun resetDefaults() {
            setSelectedPricing(PricingType.GF)
            setSelectedCar(CarType.STANDARD)
        }

        /** Sign-up is offered at start; without it, the tour leads to the sign-in screen. */
        val isSignUpAvailable: Boolean = true

        fun setOnboardingComplete() {
            config.writeBoolean(KEY_ONBOARDING_COMPLETE, true)
        }

        fun isOnboardingComplete(): Boolean {
            return config.readBoolean(KEY_ONBOARDING_COMPLETE)
        }

        /**
         * Acts only when no method id is stored. setPaymentType first writes the type's string as
         * the id, and the following call replaces it with the real method id, so swapping the two
         * calls would leave the type string as the id. If the passenger has no default method, or
         * it has no id, nothing is written.
         */
        fun initDefaultPayment(passenger: Passenger) {
            val selectedId = getSelectedPaymentMethodId()
            if (selectedId == null) {
                val defaultMethod = passenger.getDefaultPaymentMethod()
                val methodId = defaultMethod?.id

                if (methodId != null) {
                    setPaymentType(PaymentType.ONLINE)
                    setSelectedPaymentMethodId(methodId)
                }
            }
        }

    }



}
