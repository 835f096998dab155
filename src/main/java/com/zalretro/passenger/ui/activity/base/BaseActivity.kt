/*
 * Base screen for the passenger app: it ties the activity lifecycle to EventBus subscription, a
 * debug shake listener and partner loading, and applies status bar colour and key handling that
 * subclasses can adjust through open hooks. The companion object resolves the current passenger
 * and the payment method to use, and builds intents with reorder and clear-top flags. Photo
 * results from onActivityResult go through PhotoCompressionController to CompressionCallback and
 * on to the listener set with setCallback. A sticky JourneyEvents.Reset makes the activity show an
 * arrival dialog, and dialogFragment tracks that dialog until it is dismissed.
 */
package com.zalretro.passenger.ui.activity.base

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View

import com.zalretro.common.ResourceIds
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.controller.callback.KeyEventHandler
import com.zalretro.passenger.controller.network.partner.GetPartnerRequest
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest
import com.zalretro.passenger.controller.account.PhotoCompressionController
import com.zalretro.passenger.controller.account.ProfileRetriever
import com.zalretro.passenger.controller.trip.partner.PartnerController
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.config.DebugConfig
import com.zalretro.passenger.ride.events.JourneyEvents
import com.zalretro.passenger.model.RideType
import com.zalretro.passenger.booking.types.PaymentType
import com.zalretro.passenger.booking.types.isPayOnBoard
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.payment.PaymentMethod.PaymentMethodType
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.ride.model.RideSelection
import com.zalretro.passenger.debug.activity.DebugActivity
import com.zalretro.passenger.ui.activity.help.HintsActivity
import com.zalretro.passenger.ui.activity.notifier.NoShowActivity
import com.zalretro.passenger.ui.fragment.dialog.BaseDialogFragment
import com.zalretro.passenger.ui.fragment.arrival.ClassicArrivedDialog
import com.zalretro.passenger.ui.fragment.arrival.PoolArrivedDialog
import com.zalretro.passenger.ui.fragment.arrival.ScheduledTaskDialog
import com.zalretro.passenger.ui.fragment.dialog.DialogFactory
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.DialogUtils
import com.zalretro.passenger.util.FacebookLoginHelper
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.PhotoUtils
import com.zalretro.passenger.util.RideHelper
import com.zalretro.passenger.util.SnackbarBuilder
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.shake.ShakeDetector

import de.greenrobot.event.EventBus

import fr.airweb.lestaxisbleus.R

import java.io.File

/**
 * Subclasses tune behaviour through usesStatusBarColor, getStatusBarColorRes, isEventBusEnabled,
 * isStickyEventBus and onHomePressed instead of overriding the lifecycle methods.
 */
abstract class BaseActivity : com.zalretro.common.view.base.BaseActivity() {

    companion object {

        /**
         * Read from ApplicationStateCache on every access, so it is null whenever no passenger is
         * cached.
         */
        val currentPassenger: Passenger?
            get() = ApplicationStateCache.passenger

        /**
         * Resolution order is the active ride's paymentMethodId, then the passenger's default
         * method, then an on-board method. Reading this property can change the stored AppConfig
         * payment type.
         */
        val defaultPaymentMethod: PaymentMethod?
            get() {
                val passenger = currentPassenger

                passenger?.let { user ->
                    var paymentMethodId: String? = null

                    // An id in the active ride options takes precedence over the passenger's
                    // default, even when that id matches no method.
                    val options = RideHelper.getActiveRideOptions()
                    if (options != null) {
                        paymentMethodId = options.paymentMethodId
                    }

                    // If an id is set but the lookup yields null, the default is not tried; only
                    // the on-board fallback below remains.
                    var paymentMethod: PaymentMethod? = if (paymentMethodId != null)
                        user.getPaymentMethodByID(paymentMethodId)
                    else
                        user.getDefaultPaymentMethod()

                    //check for onboard payment as a final fallback
                    if (paymentMethod == null && RideSelection.isOnboardPaymentSupported()) {
                        // Card is chosen over cash whenever both on-board kinds are supported.
                        val onboardType =
                                if (RideSelection.isOnboardCardPaymentSupported())
                                    PaymentMethodType.ON_BOARD_CARD
                                else
                                    PaymentMethodType.ON_BOARD_CASH
                        paymentMethod = PaymentMethod(onboardType)

                        //if the configured payment type isn't an on-board one, set it:
                        val paymentType = AppConfig.getPaymentType()
                        // Side effect of a getter: if the configured type is, for example, a
                        // non-on-board type and card is supported, reading this property stores
                        // ON_BOARD_CARD in AppConfig.
                        if (!paymentType.isPayOnBoard) {
                            AppConfig.setPaymentType(if (onboardType == PaymentMethodType.ON_BOARD_CARD)
                                PaymentType.ON_BOARD_CARD
                            else
                                PaymentType.ON_BOARD_CASH)
                        }
                    }
                    // Still null when no method matched and on-board payment is unsupported.
                    return paymentMethod
                }
                // With no cached passenger the result is null and AppConfig is left untouched.
                return null
            }

        fun createIntent(context: Context, clazz: Class<*>): Intent {
            return applyClearTopFlags(Intent(context, clazz))
        }

        fun applyClearTopFlags(intent: Intent): Intent {
            // The flags are assigned, not OR-ed, so any flags already set on the intent are
            // replaced.
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }

        fun startActivity(context: Context, clazz: Class<*>) {
            context.startActivity(createIntent(context, clazz))
        }

        /**
         * When enabled is false nothing is started and the intent is left unmodified.
         */
        fun startActivityIfEnabled(context: Context, intent: Intent, enabled: Boolean) {
            if (enabled) {
                context.startActivity(applyClearTopFlags(intent))
            }
        }

    }

    init {
        // Sets the base class's PROGRESS_DELAY each time an instance is constructed.
        PROGRESS_DELAY = 500
    }

    /**
     * Set in initViews; stays null if the layout has no view_fragment_overlay_top.
     */
    private var fragmentOverlayTop: View? = null

    /**
     * Created lazily by the getters below, and only used when debug is enabled.
     */
    private var sensorManager: SensorManager? = null
    private var shakeListener: ShakeDetector? = null

    /**
     * A single instance is shared by every compression started from onActivityResult.
     */
    private val compressionCallback = CompressionCallback()
    private var photoListener: PhotoUtils.PhotoCallback? = null
    private var photoFile: File? = null

    /**
     * The arrival dialog currently on screen, or null; it is cleared on dismiss and by
     * dismissDialogFragment.
     */
    private var dialogFragment: BaseDialogFragment? = null

    // <editor-fold desc="Lifecycle Callbacks">

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            Logger.log("Restoring state: $savedInstanceState")
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration here is paired with unregistering in onStop, so events reach the activity
        // only while it is started.
        registerEventBus()
        AnalyticsTracker.trackAppLaunch(this)
    }

    override fun onResume() {
        super.onResume()

        if (DebugConfig.isDebugEnabled()) {
            // Only in debug builds; onPause unregisters the same lazily created ShakeDetector
            // instance, which is needed for the unregister call to match.
            val sensorManager = getSensorManager()
            sensorManager.registerListener(getShakeListener(),
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI)
        }

        // Runs on every resume, but loadPartner fetches only while no partner is cached.
        loadPartner()
    }

    override fun initViews() {
        super.initViews()
        fragmentOverlayTop = findViewById(R.id.view_fragment_overlay_top)
    }

    override fun updateChrome() {
        super.updateChrome()
        if (usesStatusBarColor()) {
            var statusBarResId = getStatusBarColorRes()
            // A value of zero or below means the subclass gave no colour; the default hook returns
            // -1.
            if (statusBarResId <= 0) {
                statusBarResId = R.color.turquoise_blue
            }
            // window.statusBarColor exists only from API 21, so older devices keep the theme
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = ViewUtils.getColor(statusBarResId)
            }
        }
    }

    override fun onPause() {
        // The focused view is paused before super.onPause.
        ViewUtils.pauseView(currentFocus)
        super.onPause()
        if (DebugConfig.isDebugEnabled()) {
            getSensorManager().unregisterListener(getShakeListener())
        }
    }

    override fun onStop() {
        super.onStop()
        unregisterEventBus()
        AnalyticsTracker.onActivityStopped(this)
    }

    override fun finish() {
        // Unregistering first keeps this activity from handling the Reset it posts; because the
        // event is sticky, it waits for a sticky-registered activity, whose onEvent(Reset) removes
        // it.
        unregisterEventBus()
        if (dismissDialogFragment()) {
            EventBus.getDefault().postSticky(JourneyEvents.Reset())
        }
        super.finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Logger.log("%s -> onSaveInstanceState -> [%s]", javaClass, outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        Logger.log("%s -> onRestoreInstanceState -> [%s]", javaClass, savedInstanceState)
    }

    // </editor-fold desc="Lifecycle Callbacks">

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        // A null intent is replaced by an empty Intent before it reaches the framework.
        super.startActivityForResult(intent ?: Intent(), requestCode)
    }

    // <editor-fold desc="Callbacks">

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The two checks are not exclusive, and super's result is returned even when an item was
        // handled here.
        if (item.itemId == android.R.id.home) {
            onHomePressed()
        }
        if (item.itemId == R.id.menu_help) {
            val intent = Intent(this, HintsActivity::class.java)
            ViewUtils.addNewTaskFlags(intent)
            startActivity(intent)
            AnalyticsTracker.trackEvent(R.string.anl_event_hints_clicked)
        }
        return super.onOptionsItemSelected(item)
    }

    protected open fun onHomePressed() {

    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Debug key shortcuts: Q opens the splash, backslash shows the pool arrival dialog, and
        // slash opens the debug screen; fragment dispatch happens only in the final else.
        if (DebugConfig.isDebugEnabled() && keyCode == KeyEvent.KEYCODE_Q) {
            SplytApplication.getInstance().openSplash()
        } else if (DebugConfig.isDebugEnabled() && keyCode == KeyEvent.KEYCODE_BACKSLASH) {
            showSplytDialog()
        } else if (DebugConfig.isDebugEnabled() && keyCode == KeyEvent.KEYCODE_SLASH) {
            runDeferred()
        } else if (DebugConfig.isDebugEnabled() && keyCode == KeyEvent.KEYCODE_X
                && ApplicationStateCache.get().hasAuthenicatedUser()) {
            // debug X key with a signed-in user: no fragment handling
        } else {
            // A fragment that implements KeyEventHandler decides the result, and super.onKeyUp is
            // then skipped.
            val fragment = fragmentManager.findFragmentById(ResourceIds.ViewIds.fragment_container)
            if (fragment is KeyEventHandler) {
                return fragment.onKey(keyCode, event)
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Facebook helper sees every result, whatever happens with photo handling below.
        FacebookLoginHelper.handleActivityResult(requestCode, resultCode, data)

        // Photo handling runs only when a PhotoCallback has been set and the result is RESULT_OK.
        if (photoListener != null && resultCode == Activity.RESULT_OK) {
            var photo: File? = null
            // Request code 1281 uses the file stored earlier with setPhotoFile; 1282 saves the
            // image from the returned intent through PhotoUtils.
            if (requestCode == 1281) {
                photo = photoFile
            } else if (requestCode == 1282 && data != null) {
                photo = PhotoUtils.storeIntentImage(this, data)
            }

            // compress the selected photo:
            PhotoCompressionController(this, compressionCallback).compressPhoto(photo)
        }
    }

    // </editor-fold desc="Callbacks">

    /**
     * Opens the debug screen
     */
    private fun runDeferred() {
        // Guarded again because both the slash key and ShakeEvent lead here.
        if (DebugConfig.isDebugEnabled()) {
            val intent = createIntent(this, DebugActivity::class.java, null)
            ViewUtils.addNewTaskFlags(intent)
            startActivity(intent)
        }
    }

    /**
     * By default no main fragment is created; subclasses supply their own.
     */
    override fun createMainFragment(savedInstanceState: Bundle?): ScreenFragment? {
        return null
    }

    protected open fun usesStatusBarColor(): Boolean {
        return false
    }

    protected open fun getStatusBarColorRes(): Int {
        return -1
    }

    protected open fun isEventBusEnabled(): Boolean {
        return true
    }

    protected open fun isStickyEventBus(): Boolean {
        return false
    }

    private fun setupNavigation() {
        // Reference comparison against RideType.SPLYT; any other journey type, including null,
        // shows the classic dialog.
        if (JourneyCache.journeyType === RideType.SPLYT) {
            showSplytDialog()
        } else {
            showStandardDialog()
        }
    }

    open fun getOverlayTopHeight(): Int {
        // Returns 0 before initViews runs or when the layout lacks the overlay view.
        return if (fragmentOverlayTop != null) fragmentOverlayTop!!.height else 0
    }

    private fun getSensorManager(): SensorManager {
        // The system service is fetched once and then reused, so register and unregister use the
        // same manager.
        if (sensorManager == null) {
            sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        }
        return sensorManager as SensorManager
    }

    private fun getShakeListener(): ShakeDetector {
        if (shakeListener == null) {
            shakeListener = ShakeDetector()
        }
        return shakeListener as ShakeDetector
    }

    // <editor-fold desc="Photo Compression">

    fun setCallback(callback: PhotoUtils.PhotoCallback) {
        this.photoListener = callback
    }

    fun setPhotoFile(photoFile: File) {
        this.photoFile = photoFile
    }

    /**
     * Inner class, so photoListener is read when compression finishes; a later setCallback changes
     * the target.
     */
    private inner class CompressionCallback : PhotoCompressionController.CompressionListener {

        override fun onCompressed(result: PhotoUtils.PhotoResult?) {
            // a missing result is ignored
            if (result != null) {
                // A null result, or no listener, produces no callback and no error dialog.
                photoListener?.onPhotoProcessed(result)
            }
        }

        override fun onCompressionFailed(error: Throwable?) {
            // The throwable is not shown; the user sees fixed title and message strings.
            DialogUtils.showDialog(this@BaseActivity, R.string.dialog_registration_photo_error_title,
                    R.string.dialog_registration_photo_error_message)
        }
    }

    // </editor-fold desc="Photo Compression">

    // <editor-fold desc="Helpers">

    protected fun setFullscreen(fullscreen: Boolean) {
        // Passing false writes 0, which clears every system UI flag, not only these two.
        val visibility = if (fullscreen) View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN else 0
        window.decorView.systemUiVisibility = visibility
    }

    fun loadProfile(callback: (Boolean, Passenger?) -> Unit) {
        loadProfile(false, callback)
    }

    fun loadProfile(force: Boolean, callback: (Boolean, Passenger?) -> Unit) {
        // force is handed to requestProfile; ProfileListener turns the response into the (success,
        // passenger) callback.
        val profileRetriever = ProfileRetriever(this, ProfileListener(callback))
        profileRetriever.requestProfile(force)
    }

    fun dismissDialogFragment(): Boolean {
        // The return value tells whether a dialog was showing; finish posts a Reset only in that
        // case.
        if(dialogFragment != null) {
            dialogFragment?.dismiss()
            dialogFragment = null
            return true
        }

        return false
    }

    private fun showStandardDialog() {
        showArrivedDialog(ClassicArrivedDialog())
    }

    private fun showSplytDialog() {
        showArrivedDialog(PoolArrivedDialog())
    }

    private fun showArrivedDialog(dialog: ScheduledTaskDialog) {
        // The cast requires every ScheduledTaskDialog passed in to also be a BaseDialogFragment.
        dialogFragment = dialog as BaseDialogFragment

        val dismissListener = object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                // Clearing the field on dismiss makes a later dismissDialogFragment return false.
                dialogFragment = null
            }
        }

        dialogFragment?.setDismissListener(dismissListener)
        // The tag comes from DialogFactory's DRIVER_ARRIVED type.
        dialogFragment?.show(fragmentManager, DialogFactory.DialogType.DRIVER_ARRIVED.toString())
    }

    fun showNoInternetSnackbar() {
        val root = findViewById<View>(android.R.id.content)
        if (root != null) {
            val snackbar = SnackbarBuilder.build(root, R.string.cancel_no_internet_message, Snackbar.LENGTH_LONG)
            // EmptyClickListener does nothing, so the action button only dismisses the snackbar.
            snackbar.setAction(R.string.dialog_default_button_title, EmptyClickListener)
            snackbar.show()
        }
    }

    // </editor-fold desc="Helpers">

    // <editor-fold desc="EventBus">

    private fun registerEventBus() {
        // The isRegistered check skips registering twice, which EventBus 2 rejects with an
        // exception.
        if (isEventBusEnabled() && !EventBus.getDefault().isRegistered(this)) {
            if (isStickyEventBus()) {
                EventBus.getDefault().registerSticky(this)
            } else {
                EventBus.getDefault().register(this)
            }
        }
    }

    private fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    fun onEvent(event: JourneyEvents.Reset) {
        // Removing the sticky event stops it from being delivered again to the next sticky
        // registration.
        EventBus.getDefault().removeStickyEvent(event)
        setupNavigation()
    }

    fun onEvent(event: JourneyEvents.JourneyLoaded) {
        EventBus.getDefault().removeStickyEvent(event)
        // The loaded journey is handed to NoShowActivity after its sticky copy is removed.
        NoShowActivity.showNoShow(this, event.journey)
    }

    fun onEvent(event: JourneyEvents.Dismissed) {
        dismissDialogFragment()
    }

    /**
     * A shake event on the bus opens the debug screen through runDeferred.
     */
    fun onEvent(event: ShakeDetector.ShakeEvent) {
        runDeferred()
    }

    // </editor-fold desc="EventBus">

    private class ProfileListener(private val callback: (Boolean, Passenger?) -> Unit) : RetrieveProfileRequest.Listener() {

        override fun onSuccess(data: RetrieveProfileRequest.ResponseData?) {
            // Success with a null response or user still calls back true with a null passenger.
            callback(true, data?.user)
        }

        override fun onFailure(error: NetworkException?): Boolean {
            // The caller is told first; the return value is whatever the base listener decides.
            callback(false, null)
            return super.onFailure(error)
        }
    }

    fun redirectIfNeeded() {
        // When the activity is not resumed, its own class is started with reorder and clear-top
        // flags, bringing the existing instance to the front.
        if (!isResumed) {
            BaseActivity.startActivity(this, javaClass)
        }
    }

    fun loadPartner() {
        // The partner is cached in RideSelection; a fetch runs only while it is null and the
        // cached passenger is active, and a null passenger counts as inactive.
        if (RideSelection.applicationPartner == null) {
            val user = ApplicationStateCache.get().passenger
            if (user?.isActive ?: false) {
                PartnerController(this, PartnerListener()).fetch()
            }
        }
    }

    private class PartnerListener : GetPartnerRequest.Listener() {

        override fun onSuccess(data: GetPartnerRequest.ResponseData?) {
            // A null response sets the partner to null, so the next loadPartner call fetches
            // again.
            RideSelection.applicationPartner = data?.partner
        }
    }

    /**
     * A shared no-op listener used only to give the snackbar a visible action button.
     */
    private object EmptyClickListener : View.OnClickListener {

        override fun onClick(view: View?) {}
    }
}
