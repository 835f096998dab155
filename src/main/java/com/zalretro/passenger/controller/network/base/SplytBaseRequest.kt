/*
 * Base class for the app's API requests: it fixes the request version, records at construction
 * whether the session was signing out, and turns network failures into what the user sees. An
 * unauthorized error shows a message and then logs out and restarts the app, unless the
 * signing-out snapshot or a subclass override says to ignore it. Other unhandled errors first go
 * through state-error handling for codes 1008 and 1020; after that, a live Activity context gets
 * either an ApiError dialog or a generic snackbar. The companion repeats this error flow for
 * callers that hold an Activity but no request instance.
 */
package com.zalretro.passenger.controller.network.base

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.zalretro.network.c.Message
import com.zalretro.network.c.Parameters
import com.zalretro.network.c.Response
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.ResponseErrorException
import com.zalretro.network.i.ApiRequest
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.config.ApiError
import com.zalretro.passenger.config.DebugConfig
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.SplytNetworkErrorDialogs
import com.zalretro.passenger.model.PassengerSession
import com.zalretro.passenger.util.DialogHelper
import com.zalretro.passenger.util.Logger
import fr.airweb.lestaxisbleus.R

abstract class SplytBaseRequest<P, RD, L> : ApiRequest<P, RD, L>
        where
        P : Parameters,
        RD : Response,
        L : Message {

    // Read only once, in the constructor, so a request created during sign-out keeps ignoring
    // unauthorized errors even if the session state changes later.
    private val signingOut: Boolean

    constructor(
        context: Context?,
        looper: Looper?,
        endpoint: SplytEndpoint,
        parameters: P?,
        delegate: L?
    ) : super(
        context,
        looper,
        endpoint.method,
        parameters,
        delegate
    ) {
        // Every request built through these constructors is sent with version 1.0.
        version = "1.0"

        signingOut = PassengerSession.isSigningOut()
    }

    // Convenience constructor that delegates to the primary one with a null looper.
    constructor(
        context: Context?,
        endpoint: SplytEndpoint,
        parameters: P?,
        delegate: L?
    ) : this(context, null, endpoint, parameters, delegate)

    override fun onPreCallback() {
        // The superclass hook runs before the debug logging.
        super.onPreCallback()

        // Debug-only logging: each of eight listed endpoint methods logs a fixed tag, and any
        // other method logs nothing.
        if (DebugConfig.isDebugEnabled()) {
            val method = getMethod()
            if (method == SplytEndpoint.PASSENGER_Me.method) {
                Logger.d("DEBUG: passenger.me")
            } else if (method == SplytEndpoint.TOOLS_AddressAutocomplete.method) {
                Logger.d("DEBUG: tools.autocomplete")
            } else if (method == SplytEndpoint.PASSENGER_PoolLookup_Match_GetAll.method) {
                Logger.d("DEBUG: matches.all")
            } else if (method == SplytEndpoint.PASSENGER_Location_Info.method) {
                Logger.d("DEBUG: passenger.location.info")
            } else if (method == SplytEndpoint.PASSENGER_Journey_Current_Progress.method) {
                Logger.d("DEBUG: journey.progress")
            } else if (method == SplytEndpoint.PASSENGER_Journey_Estimate.method) {
                Logger.d("DEBUG: passenger.journey.estimate")
            } else if (method == SplytEndpoint.PASSENGER_Journey_Polyline.method) {
                Logger.d("DEBUG: passenger.journey.polyline")
            } else if (method == SplytEndpoint.PASSENGER_PAYMENT_AddSign2Pay.method) {
                Logger.d("DEBUG: passenger.payment.add-s2p")
            }
        }
    }

    override fun onNotAuthorizedException(ex: NetworkException) {
        // When the error is ignored, it is dropped silently, with no dialog and no logout;
        // otherwise the message is shown before logout and restart.
        if (!getShouldIgnoreUnauthorizedException()) {
            DialogHelper.showMessage(R.string.dialog_system_not_authorized)
            SplytApplication.getInstance().logoutAndRestart()
        }
    }

    // Subclasses can override this to skip the logout flow; the default returns the sign-out
    // snapshot taken in the constructor.
    protected open fun getShouldIgnoreUnauthorizedException(): Boolean {
        return signingOut
    }

    override fun onUnhandledException(ex: NetworkException) {
        // State errors 1008 and 1020 take priority over any dialog; otherwise a dialog appears
        // only if the context is an Activity that is not finishing, so a request made with a
        // non-Activity context shows nothing.
        if (!handleStateError(ex)) {
            val context: Context? = getContext()
            if (context is Activity && !context.isFinishing) {
                showErrorDialog(context, ex)
            }
        }
    }

    // Delegates to the companion helper; a context that is not an Activity becomes null, which
    // makes the helper return false.
    override fun onI18nShowException(ex: NetworkException): Boolean {
        val context: Context? = getContext()
        return Companion.onI18nShowException(
            context as? Activity,
            ex
        )
    }

    // Called just before an ApiError dialog; returning false suppresses that dialog, and the
    // method then returns without falling back to the snackbar.
    protected open fun beforeExceptionDialogShown(error: ApiError): Boolean {
        return true
    }

    // Example: a ResponseErrorException whose error number maps to an ApiError with showError true
    // gets the API dialog (if the hook allows it) and returns. A null errorResponse, an unmapped
    // number, showError false or any other exception type falls through to the generic snackbar.
    private fun showErrorDialog(activity: Activity, exception: NetworkException) {
        var apiError: ApiError? = null
        if (exception is ResponseErrorException) {
            val responseError = exception.errorResponse
            if (responseError != null) {
                apiError = ApiError.from(responseError.getErrorNumber())
                if (apiError != null && apiError.showError) {
                    if (beforeExceptionDialogShown(apiError)) {
                        SplytNetworkErrorDialogs.showApiErrorDialog(
                            activity,
                            apiError,
                            responseError.description
                        )
                    }
                    return
                }
            }
        }

        SplytNetworkErrorDialogs.showGenericSnackbar(activity, exception)
    }

    companion object {

        /**
         * Returns true only after showing the localized-message dialog, which needs a live
         * Activity, a ResponseErrorException, a non-null errorResponse and a non-null localized
         * message; in every other case it returns false.
         */
        fun onI18nShowException(activity: Activity?, exception: NetworkException): Boolean {
            if (activity != null && !activity.isFinishing && exception is ResponseErrorException) {
                val apiException = exception.errorResponse
                if (apiException != null) {
                    val message = apiException.getLocalizedMessage()
                    if (message != null) {
                        SplytNetworkErrorDialogs.showApiErrorI18NDialog(activity, message)
                        return true
                    }
                }
            }

            return false
        }

        /**
         * Static version of the instance handler: state errors are still handled when the Activity
         * is null or finishing, but then no dialog is shown.
         */
        fun onUnhandledException(activity: Activity?, ex: NetworkException) {
            if (!handleStateError(ex) && activity != null && !activity.isFinishing) {
                showErrorDialog(activity, ex)
            }
        }

        /**
         * Makes the same choice as the instance version but has no beforeExceptionDialogShown
         * hook, so a displayable ApiError always gets its dialog.
         */
        private fun showErrorDialog(activity: Activity, exception: NetworkException) {
            var apiError: ApiError? = null
            if (exception is ResponseErrorException) {
                val responseError = exception.errorResponse
                if (responseError != null) {
                    apiError = ApiError.from(responseError.getErrorNumber())
                    if (apiError != null && apiError.showError) {
                        SplytNetworkErrorDialogs.showApiErrorDialog(
                            activity,
                            apiError,
                            responseError.description
                        )
                        return
                    }
                }
            }

            SplytNetworkErrorDialogs.showGenericSnackbar(activity, exception)
        }

        // Error codes 1008 and 1020 send the app back to the splash screen; 1008 also shows a message
        private fun handleStateError(exception: NetworkException): Boolean {
            // Returns true only for codes 1008 and 1020 on a ResponseErrorException with a
            // non-null errorResponse; any other code or exception returns false and leaves the
            // error to the dialog path.
            var handled = false
            if (exception is ResponseErrorException) {
                val responseError = exception.errorResponse
                if (responseError != null) {
                    when (responseError.getErrorNumber()) {
                        1008 -> {
                            DialogHelper.showMessage(R.string.dialog_system_invalid_state)
                            SplytApplication.getInstance().openSplash()
                            handled = true
                        }
                        1020 -> {
                            SplytApplication.getInstance().openSplash()
                            handled = true
                        }
                    }
                }
            }
            return handled
        }
    }
}
