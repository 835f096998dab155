/*
 * Persists the SDK's identity, access token and device UUID as strings in one private
 * SharedPreferences file, turning objects into JSON with the shared Gson instance. An identity is
 * stored as a JSON body plus a separate type marker, so getIdentity knows which concrete class to
 * rebuild. anonymiseIdentity reads through getIdentity and writes back through storeIdentity, and
 * storing an anonymous identity also overwrites the UUID that getUUID returns. When built with a
 * null context there is no storage: reads return null, writes are skipped, and getUUID makes a new
 * value on each call.
 */
package com.zendesk.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zendesk.logger.Logger;
import com.zendesk.util.StringUtils;
import com.zendesk.sdk.model.AuthenticationType;
import com.zendesk.sdk.model.access.AccessToken;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.access.JwtIdentity;
import com.zendesk.sdk.network.impl.ZendeskGsonProvider;

import java.util.Locale;
import java.util.UUID;

public class IdentityStorage {

    private static final String LOG_TAG = IdentityStorage.class.getSimpleName();

    private static final String PREFS_NAME = "zendesk-token";
    private static final String TOKEN_KEY = "stored_token";
    private static final String IDENTITY_KEY = "zendesk-identity";
    private static final String IDENTITY_TYPE_KEY = "zendesk-identity-type";
    private static final String UUID_KEY = "uuid";
    /**
     * Null when no context was given; every method checks it before use.
     */
    private final SharedPreferences mStorage;
    private final Gson mGson;

    IdentityStorage(Context context) {
        mStorage = context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (mStorage == null) {
            Logger.w(LOG_TAG, "Storage was not initialised, user token will not be stored.");
        }

        mGson = ZendeskGsonProvider.INSTANCE.getZendeskGson();
    }

    /**
     * Removes the name and the email from an anonymous identity
     *
     * @return - the identity stored before anonymizing or null when there is none
     */
    public Identity anonymiseIdentity() {
        Identity result = null;

        if (mStorage == null) {
            Logger.e(LOG_TAG, "Cannot anonymise identity as the storage is null");
        } else {
            // The identity read here is what gets returned, so callers receive the name and email
            // as they were before scrubbing.
            result = getIdentity();

            if (result != null) {
                if (result instanceof AnonymousIdentity) {
                    AnonymousIdentity anonymousIdentity = (AnonymousIdentity) result;
                    // Storage is rewritten only when there is something to remove; an anonymous
                    // identity with neither email nor name is left as it is.
                    boolean anonymisationRequired = StringUtils.isNotEmpty(anonymousIdentity.getEmail()) ||
                            StringUtils.isNotEmpty(anonymousIdentity.getName());

                    if (anonymisationRequired) {
                        // The replacement keeps only the external identifier; storing it
                        // overwrites both the identity JSON and its type marker.
                        AnonymousIdentity scrubbedIdentity = new AnonymousIdentity.Builder()
                                .withExternalIdentifier(anonymousIdentity.getExternalId())
                                .build();

                        storeIdentity(scrubbedIdentity);
                    }
                } else {
                    Logger.d(LOG_TAG, "Identity is not anonymous, no anonymisation is required");
                }
            } else {
                Logger.w(LOG_TAG, "Cannot anonymise a null identity.");
            }
        }

        return result;
    }

    public void deleteUserData() {
        if (mStorage != null) {
            // Clears the whole preferences file, including the UUID, so the next getUUID call
            // generates a fresh one.
            mStorage.edit().clear().apply();
        }
    }

    public Identity getIdentity() {
        Identity result = null;

        if (mStorage != null) {
            final String identityJson = mStorage.getString(IDENTITY_KEY, null);
            final String identityTypeJson = mStorage.getString(IDENTITY_TYPE_KEY, null);

            //Checks if the identity can be loaded successfully
            //Will return null if not
            if (StringUtils.isNotEmpty(identityJson) && StringUtils.isNotEmpty(identityTypeJson)) {
                // Both values must be present; the type string picks the class Gson deserialises
                // into, and any type other than JWT or anonymous yields null.
                AuthenticationType authType = AuthenticationType.getAuthType(identityTypeJson);

                if (AuthenticationType.JWT == authType) {
                    Logger.d(LOG_TAG, "Loading Jwt identity");

                    result = mGson.fromJson(identityJson, JwtIdentity.class);
                } else if (AuthenticationType.ANONYMOUS == authType) {
                    Logger.d(LOG_TAG, "Loading Anonymous identity");

                    result = mGson.fromJson(identityJson, AnonymousIdentity.class);
                } else {
                    Logger.e(LOG_TAG, "Unknown identity type, identity will be null");
                }
            }

        }

        return result;
    }

    public AccessToken getStoredAccessToken() {
        AccessToken result = null;
        if (mStorage != null) {
            final String accessTokenString = mStorage.getString(TOKEN_KEY, null);

            if (StringUtils.isNotEmpty(accessTokenString)) {
                // The token was written here as JSON under TOKEN_KEY by storeAccessToken.
                result = mGson.fromJson(accessTokenString, AccessToken.class);
            }
        }

        return result;
    }

    /**
     * For a stored token value of abc this produces Bearer abc; Locale.US keeps the formatting
     * independent of the device locale.
     */
    private final String BEARER_FORMAT = "Bearer %s";

    /**
     * Get the access token as a bearer token.
     * Constructs the token in a bearer token format or null if a token has not been stored.
     *
     * @return String
     */
    public String getStoredAccessTokenAsBearerToken() {
        final AccessToken storedAccessToken = getStoredAccessToken();

        if (storedAccessToken == null) {
            Logger.w(LOG_TAG, "There is no stored access token, have you initialised an identity and requested an access token?");
        }

        // A missing token is only logged as a warning, and the method then returns null instead of
        // a header value.
        return storedAccessToken == null ? null : String.format(Locale.US, BEARER_FORMAT, storedAccessToken.getAccessToken());
    }

    public String getUUID() {
        String uuid;
        // A stored value wins; otherwise a random UUID is created and persisted so that later
        // calls return the same value.
        if (mStorage != null && mStorage.contains(UUID_KEY)) {
            Logger.d(LOG_TAG, "Fetching UUID from preferences store");
            uuid = mStorage.getString(UUID_KEY, "");
        } else {
            Logger.d(LOG_TAG, "Generating new UUID");
            uuid = UUID.randomUUID().toString();

            // Without storage the new UUID is not kept, so each call returns a different value.
            if (mStorage != null) {
                Logger.d(LOG_TAG, "Storing new UUID in preference store");
                mStorage.edit().putString(UUID_KEY, uuid).apply();
            }
        }
        return uuid;
    }

    public void storeAccessToken(final AccessToken token) {
        // A null token is ignored and leaves any previously stored token in place.
        if (mStorage != null && token != null) {
            final String tokenString = mGson.toJson(token);
            mStorage.edit()
                    .putString(TOKEN_KEY, tokenString)
                    .apply();
        }
    }

    public void storeIdentity(Identity identity) {

        if (mStorage == null) {
            Logger.e(LOG_TAG, "Storage is not initialised, will not store the identity");
        } else if (identity == null) {
            Logger.e(LOG_TAG, "identity is null, will not store the identity");
        } else {
            String json = null;
            String authType = null;
            String uuid = null;
            // The concrete class decides both the Gson target type and the type marker that
            // getIdentity later reads back.
            if (identity instanceof AnonymousIdentity) {
                Logger.d(LOG_TAG, "Storing anonymous identity");

                json = mGson.toJson(identity, AnonymousIdentity.class);
                authType = AuthenticationType.ANONYMOUS.getAuthenticationType();
                // The anonymous identity's SDK guid becomes the stored UUID, replacing what
                // getUUID would return.
                uuid = ((AnonymousIdentity) identity).getSdkGuid();
            } else if (identity instanceof JwtIdentity) {
                Logger.d(LOG_TAG, "Storing jwt identity");

                json = mGson.toJson(identity, JwtIdentity.class);
                // JWT identities leave the stored UUID untouched.
                authType = AuthenticationType.JWT.getAuthenticationType();
            } else {
                Logger.e(LOG_TAG, "Unknown authentication type, identity will not be stored");
            }

            // An unrecognised identity class leaves json null, so nothing is written.
            if (StringUtils.isNotEmpty(json) && authType != null) {
                SharedPreferences.Editor editor = mStorage.edit();

                editor.putString(IDENTITY_KEY, json)
                        .putString(IDENTITY_TYPE_KEY, authType);

                if (StringUtils.isNotEmpty(uuid)) {
                    editor.putString(UUID_KEY, uuid);
                }

                // The identity, its type marker and the optional UUID go out through one editor,
                // so they are applied together.
                editor.apply();
            }
        }
    }
}
