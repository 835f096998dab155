/*
 * Shows a pool ride offer and waits, while a countdown runs, for the server to report the offer's
 * new status. The offer and partner extras are read before base setup. Each onStart registers an
 * update listener, starts the countdown and then calls onOfferDisplayed; each onStop unregisters
 * and cancels, so updates only arrive while the screen is visible. A received status goes to the
 * subclass's onResult, and finishWithOffer ends the screen, returning the status under the
 * subclass's result code.
 */
package com.zalretro.passenger.ui.activity.matching.pooling

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalretro.network.c.RequestListener
import com.zalretro.passenger.controller.network.SplytNetworking
import com.zalretro.passenger.controller.network.booking.listener.PoolOfferUpdatedRequestListener
import com.zalretro.passenger.ride.RideMatch
import com.zalretro.passenger.ride.RideOffer
import com.zalretro.passenger.ride.RideOffer.OfferStatus
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.view.PoolCountdownView
import com.zalretro.passenger.ui.view.imageview.UserPhotoImageView
import com.zalretro.passenger.util.shared.sound.SoundPlayer
import fr.airweb.lestaxisbleus.R

abstract class PoolOfferActivity : BaseActivity() {

    class PoolOfferResult(val status: OfferStatus? = null)

    class PoolOfferExtras(val offer: RideOffer? = null, val partner: RideMatch? = null)

    var extras: PoolOfferExtras? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the extras are already set when the base class setup runs.
        extras = getResult<PoolOfferExtras>()
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        registerNetworkListener()
        // Falls back to 30 seconds when no offer time is known
        val timeout = extras?.offer?.getTimeRemaining() ?: 30000L
        // The countdown view is looked up lazily on first use here, so the layout must already be
        // set by this point.
        viewCountdown.start(timeout)
        onOfferDisplayed()
    }

    override fun onStop() {
        super.onStop()
        unregisterNetworkListener()
        // Cancelling on stop keeps the countdown from running while the screen is hidden; onStart
        // restarts it from the offer's remaining time.
        viewCountdown.cancel()
    }

    private fun registerNetworkListener() {
        // If getInstance returns null, nothing is registered and no offer updates will reach this
        // screen.
        SplytNetworking.getInstance()?.register(poolOfferUpdatedListener)
    }

    private fun unregisterNetworkListener() {
        SplytNetworking.getInstance()?.unregister(poolOfferUpdatedListener)
    }

    override fun usesStatusBarColor(): Boolean = true

    override fun shouldShowUpButton(): Boolean = true

    override fun getDefaultNavIcon(): Int = R.drawable.icon_cancel_white_42

    abstract fun onResult(status: OfferStatus?)

    fun finishWithOffer(status: OfferStatus?) {
        // Only ACCEPTED plays a sound; any other status, including null, finishes silently.
        if (OfferStatus.ACCEPTED == status) {
            SoundPlayer.playSound(R.raw.sound_pool_offer_accepted)
        }
        // The subclass picks the result code; a null status is still wrapped and returned.
        setResult(getResultCode(), createResultIntent(PoolOfferResult(status)))
        finish()
    }

    abstract fun onOfferDisplayed()

    abstract fun getResultCode(): Int

    /**
     * Forwards each pushed status unchanged to the subclass's onResult.
     */
    val offerUpdatedListener: RequestListener<PoolOfferUpdatedRequestListener.Parameters> = object : RequestListener<PoolOfferUpdatedRequestListener.Parameters>() {
        override fun onRequestReceived(parameters: PoolOfferUpdatedRequestListener.Parameters) {
            this@PoolOfferActivity.onResult(parameters.status)
        }
    }

    /**
     * Lazy, so register and unregister always receive the same wrapper instance.
     */
    private val poolOfferUpdatedListener by lazy(LazyThreadSafetyMode.NONE) {
        PoolOfferUpdatedRequestListener(offerUpdatedListener)
    }

    internal val textName: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.activity_offer_common_name) as TextView
    }

    internal val userPhotoImageView: UserPhotoImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.activity_offer_common_user_photo) as UserPhotoImageView
    }

    /**
     * NONE mode skips synchronization, so this may only be read on the main thread after the
     * content view exists.
     */
    internal val viewCountdown: PoolCountdownView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.activity_offer_common_countdown) as PoolCountdownView
    }

    internal val progressView: View by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.activity_offer_common_progress)
    }

    companion object {
    }
}
