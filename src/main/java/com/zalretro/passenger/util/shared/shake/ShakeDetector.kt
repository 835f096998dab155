package com.zalretro.passenger.util.shared.shake

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import de.greenrobot.event.EventBus
import kotlin.math.abs

class ShakeDetector : SensorEventListener {

	class ShakeEvent

	companion object {
		// ACCELERATION_THRESHOLD determines how much acceleration is needed to 
		// activate the shake event. The smaller the value, the more sensitive it gets.
		// If you want it to be more sensitive make it smaller. If you want it to be
		// less sensitive, make the value bigger!
		private const val ACCELERATION_THRESHOLD = 30
		// Maximum time between two consecutive shakes for them to be counted together.
		private const val SHAKE_TIME_LAPSE = 200L

		// MIN_SHAKE_COUNT determines how many consecutive shakes are needed
		// to activate the shake event. The smaller the value, the less it needs 
		// to be shaken to occur. The bigger, the harder the user has to shake the 
		// device.
		private const val MIN_SHAKE_COUNT = 6
		// TOTAL_TIME_FOR_SHAKE_EVENT determines how long the user has to
		// shake the device MIN_SHAKE_COUNT times (600 ms).
		private const val TOTAL_TIME_FOR_SHAKE_EVENT = 600L
	}

	private var startTime: Long = 0
	private var lastTime: Long = 0
	private var shakeCount: Int = 0

	private var lastX: Float = 0.0f
	private var lastY: Float = 0.0f
	private var lastZ: Float = 0.0f

	override fun onSensorChanged(event: SensorEvent?) = event?.run {
		// Reads three values per event, so the registered sensor must report at least three axes.
		val x = event.values[0]
		val y = event.values[1]
		val z = event.values[2]

		// Compares the summed axes against the last counted reading; after a reset that reading is
		// all zeros.
		val speed = abs(x + y + z - lastX - lastY - lastZ)

		if(speed > ACCELERATION_THRESHOLD) {
			val currentTime = System.currentTimeMillis()

			// The first reading over the threshold opens the window; setting lastTime to now makes
			// the gap check pass, so it counts as the first shake.
			if(startTime == 0L) {
				startTime = currentTime

				lastTime = currentTime
			}

			// A gap of 200 ms or more between qualifying readings discards the run.
			if(currentTime - lastTime < SHAKE_TIME_LAPSE) {
				lastTime = currentTime

				shakeCount++

				lastX = x
				lastY = y
				lastZ = z

				// Six shakes within 600 ms of the first post one event, then counting restarts.
				if(shakeCount >= MIN_SHAKE_COUNT && (currentTime - startTime) < TOTAL_TIME_FOR_SHAKE_EVENT) {
					EventBus.getDefault().post(ShakeEvent())

					resetState()
				}
			}
			else {
				resetState()
			}
		}
	} ?: Unit

	override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

	private fun resetState() {
		startTime = 0L
		shakeCount = 0
		lastTime = 0L
		lastX = 0.0f
		lastY = 0.0f
		lastZ = 0.0f
	}
}
