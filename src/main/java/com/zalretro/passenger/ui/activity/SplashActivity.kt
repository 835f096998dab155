/*
 * Runs the app's startup chain on launch: onStart requests the required permissions, then
 * checkPermissions either sends the user to MissingPermissionsActivity or checks reachability.
 * When the network answers and Play services are present, it starts the GCM registration service
 * and runs SignInStep, whose non-timeout status starts the StartupLoader built in onCreate. The
 * loader's onLoaded hands off to LaunchControl, and the activity finishes unless the user is
 * suspended, in which case a dialog signs out and restarts. Network failures along the chain route
 * to the application's no-internet notice. onStop cancels any pending reachability check and
 * always finishes the activity.
 */
package com.zalretro.passenger.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.view.SpriteAnimationImageView
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.h.RequestExecutor
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.config.DebugConfig
import com.zalretro.passenger.config.PermissionConfig
import com.zalretro.passenger.controller.network.SplytNetworking
import com.zalretro.passenger.controller.network.config.ConfigRequest
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest
import com.zalretro.passenger.controller.signin.SignOutController
import com.zalretro.passenger.controller.trip.step.BootstrapStep
import com.zalretro.passenger.controller.trip.step.SignInStep
import com.zalretro.passenger.controller.trip.step.StartupLoader
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.activity.error.MissingPermissionsActivity
import com.zalretro.passenger.ui.view.dialog.MessageDialog
import com.zalretro.passenger.util.AppBuildInfo
import com.zalretro.passenger.util.DialogHelper
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.gcm.SplytGcmRegistrationIntentService
import com.zalretro.passenger.util.shared.LaunchControl
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R
import java.util.concurrent.Future

/**
 * An activity which checks preconditions when the app is started
 */
class SplashActivity : BaseActivity() {

    private var startupLoader: StartupLoader? = null
    /**
     * Pending reachability request, kept so onStop can cancel it; null when none is running or
     * after cancellation.
     */
    private var connectivityCheck: Future<*>? = null
    private var animLoader: SpriteAnimationImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullscreen(true)
        var forceReload = false
        val intent = intent
        if (intent != null) {
            // Defaults to false when the intent lacks the extra; Launcher.start always sets it to
            // true.
            forceReload = intent.getBooleanExtra(KEY_FORCE_RELOAD, false)
            // A true didCrash extra only adds a crash notice; startup proceeds the same way.
            if (intent.getBooleanExtra(KEY_DID_CRASH, false)) {
                DialogHelper.showMessage(R.string.dialog_system_crash)
            }
        }
        // Created here but not started; start() runs only after SignInStep reports a status other
        // than a network timeout.
        startupLoader = StartupLoader(this, startupListener, forceReload)
    }

    override fun onStart() {
        super.onStart()

        animLoader?.start()
        // checkPermissions is passed as the follow-up to the required-permission request, so
        // connectivity is checked only after that step.
        requestPermissionsThen(PermissionConfig.REQUIRED_PERMISSIONS_TYPE) {
            checkPermissions()
        }
    }

    override fun onResume() {
        super.onResume()

        AnalyticsTracker.trackScreen(R.string.anl_screen_splash)
    }

    private fun initialize() {
        Logger.d("LaunchActivity -> initialize()")
        // The loader animation is hidden and stopped before handing off to the launch flow.
        animLoader?.visibility = View.GONE
        animLoader?.stop()

        var success = true
        if (DebugConfig.isDebugEnabled()) {
        }

        // A suspended user makes launch throw; success turns false so the activity stays open to
        // host the dialog, whose dismissal signs out and restarts.
        try {
            LaunchControl(this).launch(launchListener)
        } catch (e: LaunchControl.UserSuspendedException) {
            success = false
            showAuthNotActiveDialog()
        }

        if (success) {
            finish()
        }
    }

    override fun initViews() {
        super.initViews()

        animLoader = findViewById<View>(R.id.anim_loader) as SpriteAnimationImageView
    }

    /**
     * Also enters checkPermissions, so the connectivity and startup chain can begin from this hook
     * as well as from onStart's callback.
     */
    override fun skipPermissionHandling(): Boolean {
        checkPermissions()
        return true
    }

    private fun checkPermissions() {
        // An empty list is the only path onward to the connectivity check.
        val missingPermissions = AppBuildInfo.missingPermissions()
        if (missingPermissions.isEmpty()) {
            checkConnectivity()
        } else {
            // Missing permissions, show error instructions
            val intent = createIntent(this,
                    MissingPermissionsActivity::class.java, null)
            // The clear-top flag plus finish leaves the error screen in place of the splash.
            startActivity(ViewUtils.addClearTopFlag(intent))
            finish()
        }
    }

    private fun checkConnectivity() {
        connectivityCheck = SplytNetworking.getInstance()?.checkReachability(30000, object : RequestExecutor.ResultCallback() {
            override fun onCompleted() {
                // isFinishing guards against the result arriving after onStop has finished the
                // activity; a false checkPlayServices stops the chain here.
                if (!isFinishing && checkPlayServices()) {
                    val service = Intent(this@SplashActivity, SplytGcmRegistrationIntentService::class.java)
                    startService(service)

                    // Continue with startup logic when Play services are available and there's connectivity
                    SignInStep(this@SplashActivity, object : BootstrapStep.Listener() {
                        override fun onStatus(status: BootstrapStep.Status) {
                            // Only a network timeout is reported as missing internet; every other
                            // status starts the loader.
                            if (status === BootstrapStep.Status.FAILED_NETWORK_TIMEOUT)
                                SplytApplication.getInstance().notifyNoInternet() // Request failed, notify
                            else
                                startupLoader?.start()
                        }
                    }).run()
                }
            }

            override fun onTimeout() {
                // Notify user about need for WiFi / 3G / LTE / HSPA+
                if (!isFinishing) {
                    SplytApplication.getInstance().notifyNoInternet()
                }
            }
        })
    }

    /**
     * Returns true only for SUCCESS; a resolvable error shows Google's error dialog and an
     * unsupported device finishes the activity, both returning false.
     */
    private fun checkPlayServices(): Boolean {
        val api = GoogleApiAvailability.getInstance()
        val result = api.isGooglePlayServicesAvailable(this)
        if (result == ConnectionResult.SUCCESS) {
            return true
        } else if (api.isUserResolvableError(result)) {
            api.getErrorDialog(this, result, -1).show()
        } else {
            Logger.logHolder.log("This device is not supported, lacking Play services")
            finish()
        }
        return false
    }

    private val startupListener = object : StartupLoader.Callback() {

        override fun onFailure(e: NetworkException?): Boolean {
            // The no-internet notice is skipped when the activity is already finishing, yet the
            // failure still counts as handled.
            if (!isFinishing)
                SplytApplication.getInstance().notifyNoInternet()
            // We handle it ourselves
            return true
        }

        override fun onLoaded(config: ConfigRequest.ResponseData?, user: RetrieveProfileRequest.ResponseData?) {
            if (!isFinishing) {
                initialize()
            }
        }
    }

    private val launchListener = object : LaunchControl.BookingListener {

        override fun onBookingPrepared(params: BookingActivity.LaunchParams) {
            // True only when the loader exists and reports shouldLoadUserProfile as false; a null
            // loader or a true value gives false.
            params.fromNotification = startupLoader?.shouldLoadUserProfile == false
        }
    }

    override fun onStop() {
        super.onStop()
        if (connectivityCheck != null) {
            Logger.logHolder.log("Cancelling connectivity check...")
            // cancel(true) allows interrupting a running check; the field is cleared so a later
            // stop does not cancel it again.
            connectivityCheck?.cancel(true)
            connectivityCheck = null
        }

        animLoader?.stop()
        // Finishing on every stop means coming back to the app needs a new splash instance rather
        // than resuming this one.
        finish() // Destroy activity
    }

    override fun getLayoutResId() = R.layout.activity_splash

    private fun showAuthNotActiveDialog() {
        val dialog = MessageDialog(this)
        dialog.setTitle(R.string.auth_not_active_title)
        dialog.setMessage(R.string.auth_not_active_message)
        dialog.setPositiveButtonTitle(R.string.dialog_generic_ok)
        dialog.setDismissCallback { dialog, which ->
            SignOutController(this@SplashActivity, null).signOut()
            SplytApplication.getInstance().logoutAndRestart()
        }
        dialog.show().show()
    }

    companion object Launcher {

        /**
         * Only Launcher.start sets this key; KEY_DID_CRASH is public so callers outside this class
         * can set the crash flag.
         */
        private const val KEY_FORCE_RELOAD = "KEY_FORCE_RELOAD"
        const val KEY_DID_CRASH = "didCrash"

        fun start(context: Context) {
            val intent = Intent(context, SplashActivity::class.java)
            val extras = Bundle()
            extras.putBoolean(KEY_FORCE_RELOAD, true)
            intent.putExtras(extras)
            // NEW_TASK lets a non-activity context start it; CLEAR_TASK removes the task's
            // existing activities so the splash becomes its root.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }
    }
}
