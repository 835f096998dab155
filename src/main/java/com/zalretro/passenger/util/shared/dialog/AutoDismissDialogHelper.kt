/*
 * Dismisses the dialog after a delay read from AppConfig once it is shown, cancels that timer and
 * stops its thread on dismissal, and dismisses at once on resume.
 */
package com.zalretro.passenger.util.shared.dialog

import android.support.v7.app.AppCompatDialog
import com.zalretro.passenger.util.animation.AppConfig
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class AutoDismissDialogHelper(dialog: AppCompatDialog?)
  : DialogHelper(dialog) {
  private val executor = Executors.newSingleThreadScheduledExecutor()
  private var dismissTask: ScheduledFuture<*>? = null

  override fun onDialogShown() {
    super.onDialogShown()
    dismissTask = executor.schedule(Runnable {
      // This runs on the executor thread, so a dialog already closed another way is left alone.
      if (isShowing()) {
        dismissSafely()
      }
    }, AppConfig.getAutoDismissDelay().toLong(), TimeUnit.MILLISECONDS)
  }

  override fun onDialogDismissed() {
    super.onDialogDismissed()
    val task = dismissTask
    dismissTask = null
    // Passing true interrupts the task if it is already running.
    task?.cancel(true)
    executor.shutdown()
  }

  override fun onResumed() {
    dismissSafely()
  }
}
