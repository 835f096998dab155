/*
 * Vibrates the device for the given milliseconds through the application's vibrator service, and
 * does nothing if that service is not a Vibrator.
 */
package com.zalretro.passenger.util

import android.content.Context
import android.os.Vibrator
import com.zalretro.passenger.SplytApplication

object VibratorUtil {
    fun vibrate(milliseconds: Long) {
        (SplytApplication.instance.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(milliseconds)
    }
}
