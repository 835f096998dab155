/*
 * Draws and caches map pin bitmaps labelled with a minute count, one per distinct value. getBitmap
 * looks the number up in an LruCache by its string form and, on a miss, draws the pin with the
 * application context and stores it. The companion object's shared instance is the only way to
 * reach the cache, since the constructor is private. Values of zero or below get the bare pin with
 * no circle or text, and are cached as well.
 */
package com.zalretro.passenger.util.marker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.LruCache
import com.zalretro.common.util.FontLoader
import com.zalretro.common.util.dpToPx
import com.zalretro.common.util.dpToPxFloat
import com.zalretro.common.util.ViewUtils.drawableToBitmap
import com.zalretro.common.util.getColor
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.util.BitmapCache
import com.zalretro.passenger.util.DrawableUtils as ResourceLoader
import com.zalretro.passenger.util.StringResolver
import fr.airweb.lestaxisbleus.R

class PinBitmapCache private constructor() {

    private val cache: LruCache<String, Bitmap> = BitmapCache.createBitmapCache(.025f)
    private val circlePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = getColor(R.color.greyish_brown_light)
        style = Paint.Style.FILL
    }
    private val fontResId = R.string.font_intro_book

    /**
     * Returned bitmaps are the cached ones, so drawing on them afterwards would change every later
     * pin for that minute count.
     */
    fun getBitmap(minutes: Int): Bitmap? {
        val key = minutes.toString()
        var bitmap = cache.get(key)
        if (bitmap == null) {
            bitmap = appContext().drawPin(minutes)
            cache.put(key, bitmap)
        }

        return bitmap
    }

    private fun Context.drawPin(min: Int): Bitmap {
        val drawable = ResourceLoader.loadDrawable(R.drawable.pin_big)
        val bitmap = drawableToBitmap(drawable)
        if (min > 0) {
            val canvas = Canvas(bitmap)

            val textOffset = dpToPx(5)
            val subtextOffset = dpToPx(8)
            // The circle of radius 17 dp is centred horizontally on the bitmap and 21 dp from its
            // top; both text lines share that horizontal centre.
            val offsetX = (bitmap.width / 2).toFloat()
            val offsetY = dpToPxFloat(21F)

            // draw circle
            canvas.drawCircle(offsetX, offsetY, dpToPxFloat(17F), circlePaint)

            // draw text
            val minsPaint = createTextPaint(dpToPx(18).toFloat())
            // The 8 dp value is both the label's text size and its downward offset from the circle
            // centre.
            val minsrPaint = createTextPaint(subtextOffset.toFloat())

            val minsString = min.toString()
            var textBounds = Rect()
            minsPaint.getTextBounds(minsString, 0, minsString.length, textBounds)
            // Placing the baseline half the digits' height below the circle centre roughly centres
            // them vertically, and the 5 dp offset then lifts them to leave room for the label.
            canvas.drawText(min.toString(), offsetX, offsetY + (textBounds.height().toFloat() / 2f) - textOffset, minsPaint)

            val subText = StringResolver.resolve(min.toLong(), StringResolver.TimeUnit.MINS)
            textBounds = Rect()
            minsrPaint.getTextBounds(subText, 0, subText.length, textBounds)
            // The label's baseline sits half its own height plus 8 dp below the circle centre, so
            // it falls under the digits.
            canvas.drawText(subText, offsetX, offsetY + (textBounds.height().toFloat() / 2f) + subtextOffset, minsrPaint)

        }
        return bitmap
    }

    /**
     * Each call builds a new white, centre-aligned paint in the font named by the font_intro_book
     * string.
     */
    private fun Context.createTextPaint(fontSize: Float): Paint {
        return Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textAlign = Paint.Align.CENTER
            textSize = fontSize
            typeface = FontLoader.getTypeface(this@createTextPaint, getString(fontResId))
        }
    }

    private fun appContext(): Context = SplytApplication.instance as Context

    companion object {
        @JvmField
        val instance = PinBitmapCache()
    }
}
