/*
 * Widget that counts down whole seconds from a given duration and ends on an accepted or declined
 * panel of a ViewFlipper. start records the duration and starts a one-second repeating task
 * through DelayedTaskRunner. Each tick subtracts a second, updates the text and triggers expiry at
 * zero or below. Expiry and onAccepted both switch the flipper, cancel the task and notify the
 * delegate after AppConfig's default delay. Every constructor inflates the layout first, so the
 * lazy child lookups find their views.
 */
package com.zalretro.passenger.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import com.zalretro.common.util.DelayedTaskRunner
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.passenger.util.ViewUtils
import com.zalretro.passenger.util.animation.AppConfig
import fr.airweb.lestaxisbleus.R

/*
Reusable view that handles the Pool countdown timer.
 */
class PoolCountdownView : LinearLayout {


    var delegate: Delegate? = null

    private var state = State.COUNTDOWN

    private var totalTime: Long = 0
    private var remainingMillis: Long = 0
    private val tickInterval: Long = 1000

    /**
     * Only the latest task's id is kept, and cancel stops that one.
     */
    private var timerId: Int = 0

    private val textTime by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.text_progress_time) as TextView
    }

    private val viewFlipper by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.view_flipper) as ViewFlipper
    }

    enum class State {
        COUNTDOWN,
        ACCEPTED,
        DECLINED
    }

    interface Delegate {
        fun onStateChanged(expired: Boolean, view: PoolCountdownView?)
    }


    constructor(context: Context?) : super(context) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initViews()
    }

    private fun initViews() {
        inflate(context, R.layout.view_pool_countdown, this)
        updateTimeText()
    }

    fun cancel() {
        DelayedTaskRunner.cancelTask(timerId)
    }

    private fun updateTimeText() {
        if (isInEditMode) {
            remainingMillis = 30000
        } else {
            // Integer division truncates, so 29500 ms shows 29, and a negative remainder shows 0.
            textTime.text = Math.max(0L, remainingMillis / 1000).toString()
        }
    }

    private fun resIdForState(state: State): Int {
        return when (state) {
            State.ACCEPTED -> R.id.view_pool_countdown_accepted
            State.DECLINED -> R.id.view_pool_countdown_declined
            else -> R.id.layout_countdown_time
        }
    }

    fun start(millis: Long) {
        totalTime = millis
        remainingMillis = millis
        updateTimeText()

        // start countdown
        startCountdown()
    }

    fun startCountdown() {
        // The first tick comes after one second and then repeats every second. With start(5000),
        // the fifth tick reaches 0 and expires. With 2500, the third tick leaves -500 and expires.
        timerId = DelayedTaskRunner.postRepeatingAction(tickInterval, tickInterval) {
            remainingMillis -= tickInterval
            updateTimeText()

            if (remainingMillis <= 0) {
                onExpired()
            }
        }
    }

    private fun notifyDelegate(expired: Boolean) {
        // Stopping the repeating task here keeps later ticks from calling onExpired again.
        cancel() // Cancel any pending runnable
        MainThreadHelper.postDelayed(AppConfig.defaultDelay()) {
            delegate?.onStateChanged(expired, this)
        }
    }

    fun onExpired() {
        setState(State.DECLINED)
        // Passes true on natural expiry, and false when called directly before time runs out.
        notifyDelegate(remainingMillis <= 0)
    }

    fun onAccepted() {
        setState(State.ACCEPTED)
        notifyDelegate(false)
    }

    private fun setState(newState: State) {
        state = newState
        // Shows the flipper child for the state, with COUNTDOWN mapping to the time layout.
        ViewUtils.showChildWithId(viewFlipper, resIdForState(state))
        updateTimeText()
    }
}
