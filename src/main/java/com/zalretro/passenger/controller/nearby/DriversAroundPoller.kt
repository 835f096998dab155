/*
 * Drives periodic refreshes of nearby drivers by calling the attached listener every 8 seconds on
 * a single background thread. start schedules the task only if none is active. stop clears the
 * listener and cancels the task, so start can schedule it again afterwards. resolveWithMode routes
 * estimates through LastValueByMode while a listener is attached and otherwise returns them
 * unchanged.
 */
package com.zalretro.passenger.controller.nearby

import android.content.Context
import com.zalretro.passenger.controller.journey.DriversAroundController
import com.zalretro.passenger.model.RideEstimate
import com.zalretro.passenger.util.Logger
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class DriversAroundPoller(val context: Context) {

    /**
     * With a single thread, refreshes never overlap, and onRefresh runs off the main thread.
     */
    private val scheduler = Executors.newScheduledThreadPool(1)
    private var scheduledRefresh: ScheduledFuture<*>? = null

    private val stateHolder = LastValueByMode()

    /**
     * Created on first access, with a null listener.
     */
    val controller by lazy {

        DriversAroundController(context, null)

    }

    private val refreshRunnable = object : Runnable {

        override fun run() {

            // Catching here matters because an exception escaping a scheduleAtFixedRate task would
            // suppress all later runs.
            try {

                listener?.onRefresh()

            } catch (e1: Exception) {

                Logger.error("Error occurred refreshing drivers around user.", e1)

            }

        }

    }

    var listener: DriversAroundListener? = null

    fun start() {

        if (scheduledRefresh == null) {

            // The initial delay is 0, so the first refresh runs immediately, followed by one every
            // 8000 ms.
            scheduledRefresh = scheduler.scheduleAtFixedRate(refreshRunnable, 0, 8000, TimeUnit.MILLISECONDS)

        }

    }

    fun stop() {

        listener = null

        // Passing true may interrupt a refresh that is already running.
        scheduledRefresh?.cancel(true)

        scheduledRefresh = null

    }

    // Only tracks the value per mode while a listener is attached
    fun resolveWithMode(estimate: RideEstimate?, newFrom: LastValueByMode.SearchMode): RideEstimate? {

        // Example: the first ADDRESS call with estimate A finds lastMode null, so A is not stored
        // and null is returned. A second ADDRESS call with B stores B and returns it. A later PPL
        // call with C returns B.
        return if (listener != null) {

            stateHolder.swapValue(estimate, newFrom)


        } else {

            estimate

        }

    }

    interface DriversAroundListener {

        fun onRefresh()

    }

}
