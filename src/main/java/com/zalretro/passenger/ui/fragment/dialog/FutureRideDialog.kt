/*
 * Lets the user pick a future ride time as a day, an hour and a quarter-hour on three number
 * pickers, and reports it to a FutureRideListener. create sets the preset time and the listener.
 * onViewReady fills the pickers, then moves them to the preset or, with no preset, to about an
 * hour from now. Confirming passes null for a time close to now, passes epoch milliseconds
 * otherwise, and dismisses. A choice too far in the past shows the error label and keeps the
 * dialog open.
 */
package com.zalretro.passenger.ui.fragment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import com.zalretro.passenger.util.DateFormatter
import fr.airweb.lestaxisbleus.R
import java.text.DecimalFormat
import java.util.Calendar

class FutureRideDialog : BaseDialogFragment() {

    private val twoDigitFormat = DecimalFormat("00")

    /**
     * These are looked up on first use, so they must only be touched once the view exists, and
     * they keep the view found first.
     */
    private val pickerDate: NumberPicker by lazy(LazyThreadSafetyMode.NONE) { view.findViewById<View>(R.id.dialog_part_future_ride_picker_date) as NumberPicker }

    private val pickerHour: NumberPicker by lazy(LazyThreadSafetyMode.NONE) { view.findViewById<View>(R.id.dialog_part_future_ride_picker_hour) as NumberPicker }

    private val pickerMinute: NumberPicker by lazy(LazyThreadSafetyMode.NONE) { view.findViewById<View>(R.id.dialog_part_future_ride_picker_minute) as NumberPicker }

    private val errorLabel: View by lazy { view.findViewById<View>(R.id.dialog_part_future_ride_error) }

    /**
     * This is the minute picker step: indexes 0 to 3 stand for 00, 15, 30 and 45.
     */
    private val minuteInterval = 15

    /**
     * Holds the preset time in epoch millis, set only by create, or null to start about an hour
     * ahead.
     */
    private var selectedTime: Long? = null
    private var listener: FutureRideListener? = null
    private lateinit var daysArray: Array<String>

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, args: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_part_future_ride, container,true)
    }

    override fun onViewReady() {
        onMapStart?.setOnClickListener { confirm() }

        setupDayPicker()
        setupHourPicker()
        setupMinutePicker()

        syncPickersWithSelection()
    }

    private fun setupDayPicker() {
        // Index 0 is today, index 1 is tomorrow, then there is one formatted date per day.
        // Wrapping is off, so scrolling cannot jump from the last day back to today.
        daysArray = updateTitle()

        pickerDate.minValue = 0
        pickerDate.maxValue = daysArray.size - 1
        pickerDate.displayedValues = daysArray
        pickerDate.wrapSelectorWheel = false
    }

    private fun setupHourPicker() {
        pickerHour.minValue = 0
        pickerHour.maxValue = 23
        pickerHour.displayedValues = buildHourLabels()
    }

    private fun setupMinutePicker() {
        pickerMinute.minValue = 0
        pickerMinute.maxValue = 3
        pickerMinute.displayedValues = buildMinuteLabels()
    }

    private fun syncPickersWithSelection() {
        var day = 0
        var hour: Int
        var minute: Int
        val timeWithOffset = selectedTime

        val calendar = Calendar.getInstance()
        if (timeWithOffset != null) {
            calendar.timeInMillis = timeWithOffset
            val current = DateFormatter.futureRideDate.format(calendar.time)
            val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
            // Dates after tomorrow are found by matching the same formatted text that updateTitle
            // produced.
            day = when (current) {
                DateFormatter.futureRideDate.format(Calendar.getInstance().time) -> 0
                DateFormatter.futureRideDate.format(tomorrow.time) -> 1
                else -> daysArray.indexOf(current)
            }
        }

        // Rounds to the nearest quarter: 52 minutes gives 3 (45), while 53 gives 4, which carries
        // into the hour as minute 0. With no preset an extra hour is added, so 14:53 becomes 16:00
        // today.
        minute = Math.round(calendar.get(Calendar.MINUTE).toDouble() / minuteInterval).toInt()
        hour = if (minute > pickerMinute.maxValue) {
            minute = 0
            1
        } else 0
        hour += calendar.get(Calendar.HOUR_OF_DAY) + if (timeWithOffset == null) 1 else 0
        // Carries past midnight: a preset of 23:55 rounds to hour 24, which becomes hour 0 of the
        // next day index.
        if (hour > pickerHour.maxValue) {
            day++
            hour = 0
        }

        pickerDate.value = day
        pickerHour.value = hour
        pickerMinute.value = minute
    }

    private fun confirm() {
        val selectedTime = pickerHour.value to (minuteInterval * pickerMinute.value)
        val currentTime = currentHourMinute()

        val isToday = pickerDate.value == 0

        // Rejects a choice for today more than 30 minutes in the past. At 14:40, picking 14:00
        // gives 40 minutes, so the error label shows and the dialog stays open.
        if (isToday && pickerHour.value <= currentTime.first && (toEpochMinutes(currentTime) - toEpochMinutes(selectedTime)) > 30) {
            errorLabel.visibility = View.VISIBLE
        } else {
            val difference = toEpochMinutes(currentHourMinute()) - toEpochMinutes(selectedTime)
            // Choices for today from 30 minutes ago to 60 minutes ahead report null. At 14:40,
            // picking 15:30 gives -50 and reports null, while 16:00 gives -80 and reports its
            // millis.
            if (difference <= 30 && difference >= -60 && pickerDate.value == 0) {
                listener?.onFutureRideSelected(null)
            } else {
                listener?.onFutureRideSelected(addDaysToMillis(pickerDate.value, selectedTime))
            }

            dismiss()
        }
    }

    fun updateTitle(): Array<String> {
        // The actual maximum minus one, used as an inclusive loop bound, yields 365 or 366
        // entries.
        val daysInYear = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_YEAR) - 1
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        val titles = ArrayList<String>(10)
        for (i in 0..daysInYear) {
            titles += when (i) {
                0 -> getString(R.string.generic_today)
                1 -> getString(R.string.generic_tomorrow)
                else -> {
                    // The calendar starts at tomorrow and advances before each format, so index 2
                    // is the day after tomorrow.
                    calendar.add(Calendar.DAY_OF_MONTH, 1)
                    DateFormatter.futureRideDate.format(calendar.time)
                }
            }
        }

        return titles.toTypedArray()
    }

    private fun buildHourLabels() = Array(24) { twoDigitFormat.format(it) }

    private fun buildMinuteLabels() = Array(4) { twoDigitFormat.format(it * minuteInterval) }

    /**
     * Both sides are built on today's date, so the difference of two results is just the gap in
     * minutes of day.
     */
    private fun toEpochMinutes(time: Pair<Int, Int>) = toCalendar(time).time.time / (60 * 1000)

    /**
     * Uses today at the chosen hour and minute, with seconds and millis zeroed, moved forward by
     * the day index.
     */
    private fun addDaysToMillis(days: Int, time: Pair<Int, Int>) = toCalendar(time).apply {
        add(Calendar.DAY_OF_MONTH, days)
    }.time.time

    private fun currentHourMinute(): Pair<Int, Int> {
        val calendar = Calendar.getInstance()
        return calendar.get(Calendar.HOUR_OF_DAY) to calendar.get(Calendar.MINUTE)

    }

    private fun toCalendar(time: Pair<Int, Int>): Calendar {
        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, time.first)
        cal.set(Calendar.MINUTE, time.second)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal
    }

    /**
     * Receives null or the chosen start time in epoch milliseconds.
     */
    public interface FutureRideListener {
        fun onFutureRideSelected(time: Long?)
    }

    companion object {
        fun create(time: Long?, futureListener: FutureRideListener): FutureRideDialog {
            val dialog = FutureRideDialog()
            dialog.selectedTime = time
            dialog.listener = futureListener
            return dialog
        }
    }
}
