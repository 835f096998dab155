/*
 * Maps each server call the passenger app sends or receives to a fixed request type and a dotted,
 * lower-case method string. Each entry passes a client type, an optional MethodType namespace and
 * an optional method name, and init joins them once per entry. Only requestType and method stay
 * readable afterwards. Entries without a namespace use the three-argument constructor, which
 * forwards null for the MethodType.
 */
package com.zalretro.passenger.controller.network

import java.util.Locale

/**
 * This enumeration should contain all the endpoints used in the network module.
 *
 * @param requestType  The request type (e.g. REQUEST, REMOTE_REQUEST).
 * @param clientType   The client type (e.g. PASSENGER, DRIVER, SYSTEM).
 * @param methodType   The method type (e.g. DRIVER_LOOKUP, PROMO_CODE).
 * @param methodName   The endpoint's method name appended to the namespace (e.g. get-current).
 *
 * The endpoint's [method] is built from several pieces, joined with dots and lower-cased:
 * * The `clientType` name (e.g. `PASSENGER`).
 * * The `methodType` namespace, if any. It groups related endpoints under the same category (e.g. DRIVER_LOOKUP, PROMO_CODE).
 *   The `methodType` is not mandatory as some methods do not need to be scoped more than their `clientType`.
 * * The method name, if it is not empty (e.g. `get-current`).
 */
enum class SplytEndpoint(
    val requestType: RequestType,
    clientType: ClientType,
    methodType: MethodType?,
    methodName: String?
) {
    /**
     * System endpoints
     */
    SYSTEM_Error(RequestType.REMOTE_REQUEST, ClientType.SYSTEM, "error"),

    /**
     * Tools endpoints
     */
    TOOLS_AddressAutocomplete(RequestType.REQUEST, ClientType.TOOLS, "address-autocomplete"),
    /**
     * Resolves to "tools.place-description": the client name plus the method name, with no
     * namespace in between.
     */
    TOOLS_PlaceDescription(RequestType.REQUEST, ClientType.TOOLS, "place-description"),

    /**
     * Passenger endpoints
     */
    PASSENGER_Config(RequestType.REQUEST, ClientType.PASSENGER, "config"),

    //notification registration
    PASSENGER_PushNotifications_Register(RequestType.REQUEST, ClientType.PASSENGER, MethodType.PUSH_NOTIFICATION, "register"),
    /**
     * Resolves to "passenger.ecdh-exchange" because the three-argument constructor leaves the
     * namespace out.
     */
    PASSENGER_Crypto_EcdhExchange(RequestType.REQUEST, ClientType.PASSENGER, "ecdh-exchange"),

    /**
     * The isNullOrEmpty check skips an empty method name, so method is just "passenger" with no
     * trailing dot.
     */
    PASSENGER_EMPTY(RequestType.REQUEST, ClientType.PASSENGER, ""),

    //registration
    PASSENGER_Signup(RequestType.REQUEST, ClientType.PASSENGER, "sign-up"),
    /**
     * The dot inside the method name is copied as is, giving "passenger.phone.verify", which has
     * the same shape as a namespaced path even though methodType is null.
     */
    PASSENGER_VerifyPhone(RequestType.REQUEST, ClientType.PASSENGER, "phone.verify"),
    /**
     * Resolves to "passenger.phone.resend-verification-code" through the PHONE namespace.
     */
    PASSENGER_ResendPhoneVerificationCode(
        RequestType.REQUEST,
        ClientType.PASSENGER,
        MethodType.PHONE,
        "resend-verification-code"
    ),
    PASSENGER_ResendPhoneVerificationCodeViaCall(
        RequestType.REQUEST,
        ClientType.PASSENGER,
        MethodType.PHONE,
        "call-with-verification-code"
    ),

    PASSENGER_FinishRegistration(RequestType.REQUEST, ClientType.PASSENGER, "finish-registration"),

    //session
    PASSENGER_SignIn(RequestType.REQUEST, ClientType.PASSENGER, "sign-in"),
    PASSENGER_SignOut(RequestType.REQUEST, ClientType.PASSENGER, "sign-out"),

    //social
    PASSENGER_Social_Facebook_Link(RequestType.REQUEST, ClientType.PASSENGER, MethodType.SOCIAL_FACEBOOK, "link"),
    /**
     * The namespace "social.facebook" itself holds a dot, so this entry becomes
     * "passenger.social.facebook.sign-in".
     */
    PASSENGER_Social_Facebook_SignIn(RequestType.REQUEST, ClientType.PASSENGER, MethodType.SOCIAL_FACEBOOK, "sign-in"),

    //view
    PASSENGER_GetDriversAround(RequestType.REQUEST, ClientType.PASSENGER, "get-drivers-around"),

    //discovery
    PASSENGER_Partner_Get(RequestType.REQUEST, ClientType.PASSENGER, MethodType.PARTNER, "get"),

    //profile
    PASSENGER_Me(RequestType.REQUEST, ClientType.PASSENGER, "me"),
    PASSENGER_ForgotPassword(RequestType.REQUEST, ClientType.PASSENGER, "forgot-password"),
    PASSENGER_UpdateProfile(RequestType.REQUEST, ClientType.PASSENGER, "update-profile"),
    /**
     * As with VerifyPhone, the dot sits in the method name, which gives "passenger.phone.update".
     */
    PASSENGER_Phone_Update(RequestType.REQUEST, ClientType.PASSENGER, "phone.update"),

    /* promo code
     **/
    PASSENGER_PromoCode_Submit(RequestType.REQUEST, ClientType.PASSENGER, MethodType.PROMO_CODE, "submit"),
    PASSENGER_PromoCode_List(RequestType.REQUEST, ClientType.PASSENGER, MethodType.PROMO_CODE, "list"),

    //referral promo code
    PASSENGER_PromoCode_Referral_Get(RequestType.REQUEST, ClientType.PASSENGER, MethodType.REFERRAL_PROMO_CODE, "get"),

    //payment
    PASSENGER_PAYMENT_AddCard(RequestType.REQUEST, ClientType.PASSENGER, MethodType.PAYMENT, "add-card"),
    PASSENGER_PAYMENT_AddSign2Pay(RequestType.REQUEST, ClientType.PASSENGER, MethodType.PAYMENT, "add-s2p"),
    PASSENGER_PAYMENT_Delete(RequestType.REQUEST, ClientType.PASSENGER, MethodType.PAYMENT, "delete"),
    /**
     * REMOTE_REQUEST entries carry a different request type, but their method is built the same
     * way, here "passenger.payment.created".
     */
    PASSENGER_PAYMENT_Created(RequestType.REMOTE_REQUEST, ClientType.PASSENGER, MethodType.PAYMENT, "created"),
    PASSENGER_PAYMENT_Error(RequestType.REMOTE_REQUEST, ClientType.PASSENGER, MethodType.PAYMENT, "error"),

    //payment outstanding
    PASSENGER_Payment_Outstanding_List(RequestType.REQUEST, ClientType.PASSENGER, MethodType.PAYMENT_OUTSTANDING, "list"),
    PASSENGER_Payment_Outstanding_Retry(RequestType.REQUEST, ClientType.PASSENGER, MethodType.PAYMENT_OUTSTANDING, "retry"),

    //drivers lookups
    PASSENGER_DriverLookup_Create(RequestType.REQUEST, ClientType.PASSENGER, MethodType.DRIVER_LOOKUP, "create"),
    /**
     * Resolves to "passenger.driver-lookup.cancel-current".
     */
    PASSENGER_DriverLookup_Cancel(RequestType.REQUEST, ClientType.PASSENGER, MethodType.DRIVER_LOOKUP, "cancel-current"),
    PASSENGER_DriverLookup_Updated(RequestType.REMOTE_REQUEST, ClientType.PASSENGER, MethodType.DRIVER_LOOKUP, "updated"),
    PASSENGER_DriverLookup_GetCurrent(RequestType.REQUEST, ClientType.PASSENGER, MethodType.DRIVER_LOOKUP, "get-current"),

    //pool lookups
    PASSENGER_PoolLookup_Create(RequestType.REQUEST, ClientType.PASSENGER, MethodType.POOL_LOOKUP, "create"),
    PASSENGER_PoolLookup_Cancel(RequestType.REQUEST, ClientType.PASSENGER, MethodType.POOL_LOOKUP, "cancel-current"),
    PASSENGER_PoolLookup_Update(RequestType.REQUEST, ClientType.PASSENGER, MethodType.POOL_LOOKUP, "update"),
    PASSENGER_PoolLookup_ConvertToClassicDriverLookup(RequestType.REQUEST, ClientType.PASSENGER, MethodType.POOL_LOOKUP, "convert-to-driver-lookup"),
    PASSENGER_PoolLookup_GetCurrent(RequestType.REQUEST, ClientType.PASSENGER, MethodType.POOL_LOOKUP, "get-current"),
    /**
     * The primary constructor accepts a null method name, so only the namespace is appended and
     * method is "passenger.pool-lookup.match".
     */
    PASSENGER_PoolLookup_Match(RequestType.REMOTE_REQUEST, ClientType.PASSENGER, MethodType.POOL_LOOKUP_MATCH, null),
    /**
     * Shares the POOL_LOOKUP_MATCH namespace with the entry above, giving
     * "passenger.pool-lookup.match.delete".
     */
    PASSENGER_PoolLookup_Match_Dismiss(RequestType.REQUEST, ClientType.PASSENGER, MethodType.POOL_LOOKUP_MATCH, "delete"),
    PASSENGER_PoolLookup_Match_GetAll(RequestType.REQUEST, ClientType.PASSENGER, MethodType.POOL_LOOKUP_MATCH, "all"),

    //pool lookups offer
    PASSENGER_PoolLookup_Offer_Get(RequestType.REQUEST, ClientType.PASSENGER, MethodType.POOL_LOOKUP_OFFER, "get"),
    PASSENGER_PoolLookup_Offer_Cancel(RequestType.REQUEST, ClientType.PASSENGER, MethodType.POOL_LOOKUP_OFFER, "cancel"),
    PASSENGER_PoolLookup_Offer_Send(RequestType.REQUEST, ClientType.PASSENGER, MethodType.POOL_LOOKUP_OFFER, "send"),
    PASSENGER_PoolLookup_Offer_Respond(RequestType.REQUEST, ClientType.PASSENGER, MethodType.POOL_LOOKUP_OFFER, "respond"),
    PASSENGER_PoolLookup_Offer_Created(RequestType.REMOTE_REQUEST, ClientType.PASSENGER, MethodType.POOL_LOOKUP_OFFER, "created"),
    PASSENGER_PoolLookup_Offer_Updated(RequestType.REMOTE_REQUEST, ClientType.PASSENGER, MethodType.POOL_LOOKUP_OFFER, "updated"),

    //journey
    PASSENGER_Journey_Created(RequestType.REMOTE_REQUEST, ClientType.PASSENGER, MethodType.JOURNEY, "created"),
    PASSENGER_Journey_Updated(RequestType.REMOTE_REQUEST, ClientType.PASSENGER, MethodType.JOURNEY, "updated"),
    PASSENGER_Journey_UpdateDropoff(RequestType.REQUEST, ClientType.PASSENGER, MethodType.JOURNEY, "update-dropoff"),
    PASSENGER_Journey_Polyline(RequestType.REQUEST, ClientType.PASSENGER, MethodType.JOURNEY, "polyline"),
    /**
     * JOURNEY_CURRENT yields "passenger.journey.current.cancel", while Journey_History under
     * JOURNEY yields "passenger.journey.history".
     */
    PASSENGER_Journey_Current_Cancel(RequestType.REQUEST, ClientType.PASSENGER, MethodType.JOURNEY_CURRENT, "cancel"),
    PASSENGER_Journey_Current_Get(RequestType.REQUEST, ClientType.PASSENGER, MethodType.JOURNEY_CURRENT, "get"),
    PASSENGER_Journey_Current_Progress(RequestType.REQUEST, ClientType.PASSENGER, MethodType.JOURNEY_CURRENT, "progress"),
    PASSENGER_Journey_Current_CancelDetails(RequestType.REQUEST, ClientType.PASSENGER, MethodType.JOURNEY_CURRENT, "cancel-details"),
    PASSENGER_Journey_Current_ConvertToPool(RequestType.REQUEST, ClientType.PASSENGER, MethodType.JOURNEY_CURRENT, "convert-to-pool"),
    PASSENGER_Journey_Current_GetPhoneNumber(RequestType.REQUEST, ClientType.PASSENGER, MethodType.JOURNEY_CURRENT, "get-phone-number"),
    PASSENGER_Journey_History(RequestType.REQUEST, ClientType.PASSENGER, MethodType.JOURNEY, "history"),
    PASSENGER_Journey_Estimate(RequestType.REQUEST, ClientType.PASSENGER, MethodType.JOURNEY, "estimate"),

    //prebooks
    PASSENGER_PREBOOK_CANCEL(RequestType.REQUEST, ClientType.PASSENGER, MethodType.PREBOOK, "cancel"),
    PASSENGER_PREBOOK_LIST(RequestType.REQUEST, ClientType.PASSENGER, MethodType.PREBOOK, "list"),

    //voting
    PASSENGER_Voting_Get(RequestType.REQUEST, ClientType.PASSENGER, MethodType.VOTING, "get"),
    PASSENGER_Voting_Vote(RequestType.REQUEST, ClientType.PASSENGER, MethodType.VOTING, "vote"),

    //payin
    PASSENGER_PayIn_Get(RequestType.REQUEST, ClientType.PASSENGER, MethodType.PAYIN, "get"),

    //recent locations
    PASSENGER_Location_Recent_List(RequestType.REQUEST, ClientType.PASSENGER, MethodType.LOCATION_RECENT, "list"),

    //location and places
    PASSENGER_Location_Info(RequestType.REQUEST, ClientType.PASSENGER, MethodType.LOCATION, "info"),
    /**
     * The semicolon ends the entry list; without it the nested enums, the property and the
     * secondary constructor could not follow.
     */
    PASSENGER_Location_Register_Interest(RequestType.REQUEST, ClientType.PASSENGER, MethodType.LOCATION, "register-interest");

    /**
     * Each namespace is inserted verbatim between the client name and the method name. A value
     * that contains a dot adds more than one path segment.
     */
    enum class MethodType(val namespace: String) {
        DRIVER_LOOKUP("driver-lookup"),
        PREBOOK("prebook"),
        JOURNEY("journey"),
        JOURNEY_CURRENT("journey.current"),
        JOURNEY_REQUEST("journey-request"),
        JOURNEY_REQUEST_POOL_MATCH("journey-request.pool-match"),
        JOURNEY_REQUEST_POOL_OFFER("journey-request.pool-offer"),
        LOCATION("location"),
        LOCATION_RECENT("location.recent"),
        PARTNER("partner"),
        PAYIN("payin"),
        PAYMENT("payment"),
        PAYMENT_OUTSTANDING("payment.outstanding"),
        POOL_LOOKUP("pool-lookup"),
        POOL_LOOKUP_OFFER("pool-lookup.offer"),
        POOL_LOOKUP_MATCH("pool-lookup.match"),
        POOL_MATCH("pool-match"),
        POOL_OFFER("pool-offer"),
        PROMO_CODE("promo-code"),
        REFERRAL_PROMO_CODE("referral-promo-code"),
        PHONE("phone"),
        PUSH_NOTIFICATION("push-notification"),
        SOCIAL("social"),
        SOCIAL_FACEBOOK("social.facebook"),
        VOTING("voting")
    }

    /**
     * Stored unchanged on each entry as requestType; it plays no part in building method.
     */
    enum class RequestType {
        REQUEST,
        REMOTE_REQUEST
    }

    /**
     * Only the constant's name is used. It becomes the first segment, so PASSENGER turns into
     * "passenger" after lowercasing.
     */
    enum class ClientType {
        PASSENGER,
        DRIVER,
        TOOLS,
        SYSTEM
    }

    /**
     * Assigned once in init for every entry. clientType, methodType and methodName are plain
     * constructor parameters, not properties, so this string is all that remains of them.
     */
    val method: String
    init {
        // Every namespace and method name shown is already lower case, so lowercasing here only
        // changes the client type's name. It uses the device's default locale.
        method = buildString {
            append(clientType.name)

            // A null methodType adds nothing; for example, PASSENGER_Config gives
            // "passenger.config".
            methodType?.let {
                append(".${it.namespace}")
            }

            if (!methodName.isNullOrEmpty()) {
                append(".$methodName")
            }
        }.lowercase(Locale.getDefault())
    }

    /**
     * Secondary constructor for entries without a namespace. Its method name parameter is a
     * non-null String, so an entry with a null name must use the four-argument form, as
     * PASSENGER_PoolLookup_Match does.
     */
    constructor(requestType: RequestType, clientType: ClientType, methodName: String) : this(requestType, clientType, null, methodName)
}
