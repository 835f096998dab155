package com.zalretro.passenger.ui.view.registration

import android.os.CountDownTimer
import com.zalretro.passenger.util.AppConfig

/**
 * Drives the verification code's resend options: after an SMS is sent the user waits before a call can be
 * asked for, after a call before a new SMS can be asked for. The countdown is kept in the preferences, so it
 * goes on when the screen is shown again.
 */
class CodeStateWatcher(private var listener: Listener?) {

    enum class State {
        READY_FOR_CALL, READY_FOR_RESEND, WAIT_GET_CALL, WAIT_RESEND
    }

    interface Listener {
        fun onStateChanged(state: State)
        fun onStateTick(timeLeftMillis: Long, state: State)
    }

    private var timer: CountDownTimer? = null

    private var current = State.WAIT_RESEND

    var state: State
        get() = current
        set(value) {
            val endTime = if (isWaiting(value)) System.currentTimeMillis() + WAIT_MILLIS else 0L
            AppConfig.setResendCodeState(RegistrationStates.ResendState(value, endTime))
            apply(value, endTime)
        }

    val isCallWaiting: Boolean
        get() = current == State.WAIT_GET_CALL

    init {
        val saved = AppConfig.getResendCodeState()
        val savedState = saved.state
        when {
            savedState == null -> state = State.WAIT_RESEND
            isWaiting(savedState) && saved.endTime <= System.currentTimeMillis() -> state = next(savedState)
            else -> apply(savedState, saved.endTime)
        }
    }

    /** Stops the running countdown. */
    fun stop() {
        timer?.cancel()
        timer = null
    }

    /** Stops the countdown and forgets the kept state. */
    fun reset() {
        stop()
        RegistrationHelper.clear()
    }

    /** Stops the countdown; the listener is no longer called. */
    fun release() {
        stop()
        listener = null
    }

    private fun apply(value: State, endTime: Long) {
        stop()
        current = value
        listener?.onStateChanged(value)
        val left = endTime - System.currentTimeMillis()
        if (isWaiting(value) && left > 0) {
            timer = object : CountDownTimer(left, TICK_MILLIS) {
                override fun onTick(millisUntilFinished: Long) {
                    listener?.onStateTick(millisUntilFinished, value)
                }

                override fun onFinish() {
                    timer = null
                    state = next(value)
                }
            }.start()
        }
    }

    private fun isWaiting(value: State) = value == State.WAIT_RESEND || value == State.WAIT_GET_CALL

    private fun next(value: State) = when (value) {
        State.WAIT_RESEND -> State.READY_FOR_CALL
        State.WAIT_GET_CALL -> State.READY_FOR_RESEND
        else -> value
    }

    companion object {
        private const val WAIT_MILLIS = 30_000L
        private const val TICK_MILLIS = 1_000L
    }
}
