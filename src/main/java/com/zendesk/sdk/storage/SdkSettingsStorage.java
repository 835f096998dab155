package com.zendesk.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.settings.MobileSettings;
import com.zendesk.sdk.network.impl.ZendeskGsonProvider;

/**
 * Caches MobileSettings as JSON. Unlike the other storage classes, the constructor needs a
 * non-null context and fails without one.
 */
public class SdkSettingsStorage {

    private static final String LOG_TAG = SdkSettingsStorage.class.getSimpleName();

    private static final String PREFERENCES_FILE = "ZendeskConfigStorage";
    private static final String MOBILE_SETTINGS_KEY = "mobileconfiguration";

    private final SharedPreferences mSharedPreferences;

    SdkSettingsStorage(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Deletes any stored settings
     */
    public void deleteStoredSettings() {
        Logger.d(LOG_TAG, "Deleting stored settings");
        mSharedPreferences.edit().clear().apply();
    }

    /**
     * Gets stored {@link MobileSettings} or null if no settings are available
     *
     * @return {@link MobileSettings}
     */
    public MobileSettings getStoredSettings() {

        MobileSettings result = null;
        String serializedSettings = mSharedPreferences.getString(MOBILE_SETTINGS_KEY, null);

        // A value that is present but cannot be parsed is removed, so later reads stop failing,
        // and this call returns null.
        if (serializedSettings != null) {
            Logger.d(LOG_TAG, "Found stored settings");
            final Gson gson = ZendeskGsonProvider.INSTANCE.getZendeskGson();
            try {
                result = gson.fromJson(serializedSettings, MobileSettings.class);
                Logger.d(LOG_TAG, "Successfully deserialised settings from storage");
            } catch (JsonSyntaxException je) {
                Logger.e(LOG_TAG, "Error deserialising MobileSettings from storage, going to remove stored settings");
                deleteStoredSettings();
            }
        } else {
            Logger.w(LOG_TAG, "No stored configuration was found, returning null settings");
        }

        return result;
    }

    /**
     * Check if the store has mobile settings stored.
     *
     * @return if mobile settings are available in storage
     */
    public boolean hasStoredSdkSettings() {
        // This is true even when the stored JSON cannot be parsed, so getStoredSettings may still
        // return null.
        return mSharedPreferences.contains(MOBILE_SETTINGS_KEY);
    }

    /**
     * Saves a the given {@link MobileSettings} into the storage.
     * If a {@code null} {@link MobileSettings} is passed an error will be logged and the storage will not be modified.
     * Use {@link SdkSettingsStorage#deleteStoredSettings()} to remove stored configuration.
     *
     * @param mobileSettings {@link MobileSettings} to cache
     */
    public void setStoredSettings(MobileSettings mobileSettings) {
        // Passing null never clears the stored settings. Only deleteStoredSettings does that.
        if (mobileSettings == null) {
            Logger.e(LOG_TAG, "Not going to save null MobileSettings, use deleteStoredSettings()");
        } else {
            final Gson gson = ZendeskGsonProvider.INSTANCE.getZendeskGson();
            String json = gson.toJson(mobileSettings);
            mSharedPreferences.edit().putString(MOBILE_SETTINGS_KEY, json).apply();
            Logger.d(LOG_TAG, "Successfully saved settings to storage");
        }
    }
}
