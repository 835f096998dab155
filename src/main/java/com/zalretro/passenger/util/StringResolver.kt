package com.zalretro.passenger.util

import android.content.Context
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.TextView
import com.zalretro.common.AppHolder
import fr.airweb.lestaxisbleus.R
import kotlin.math.ceil

/**
 * Turns resources and values into display texts: resource strings, texts with their markup rendered, and
 * amounts of time with their unit ("5 min").
 */
object StringResolver {

    enum class TimeUnit(val labelRes: Int, val seconds: Int) {
        MINS(R.string.time_unit_mins, 60)
    }

    object IntParser {
        fun format(value: Number, unit: TimeUnit): String = StringResolver.format(value, unit)
    }

    val instance: StringResolver
        get() = this

    fun getString(context: Context, resId: Int): String = context.getString(resId)

    fun resolve(context: Context, resId: Int): String = context.getString(resId)

    fun resolve(context: Context?, text: String): CharSequence = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)

    /** The unit's label for the value. */
    fun resolve(value: Long, unit: TimeUnit): String = AppHolder.application.getString(unit.labelRes)

    fun format(value: Number, unit: TimeUnit): String = value.toString() + " " + resolve(value.toLong(), unit)

    /** The unit's label alone, for a value shown apart (the map pin's minutes). */
    fun format(value: Long, unit: TimeUnit): String = resolve(value, unit)

    fun formatDuration(seconds: Int, unit: TimeUnit): String = format(ceil(seconds / unit.seconds.toDouble()).toInt(), unit)

    /** The duration with the value and the unit in the given text sizes. */
    fun formatStyledDuration(seconds: Int, unit: TimeUnit, valueSizeRes: Int, unitSizeRes: Int): CharSequence {
        val text = formatDuration(seconds, unit)
        val split = text.indexOf(' ')
        val resources = AppHolder.application.resources
        return SpannableString(text).apply {
            setSpan(AbsoluteSizeSpan(resources.getDimensionPixelSize(valueSizeRes)), 0, split, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(AbsoluteSizeSpan(resources.getDimensionPixelSize(unitSizeRes)), split, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /** Renders the markup of the view's text. */
    fun localize(view: TextView?) {
        view?.let { it.text = resolve(it.context, it.text.toString()) }
    }
}
