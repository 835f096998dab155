/*
 * Loads drawables through AppCompat and tints them from color resources, for example to show
 * status icons as active or inactive.
 */
package com.zalretro.passenger.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatDrawableManager
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.SplytApplication
import fr.airweb.lestaxisbleus.R

object DrawableUtils {

    fun loadDrawable(iconRes: Int): Drawable {
        // Prefers the current activity when it is an AppCompatActivity, so the drawable resolves
        // against that activity's theme; otherwise it falls back to the application context.
        val activity = SplytApplication.instance.getCurrentActivity() as? AppCompatActivity
        val context: Context = activity ?: SplytApplication.instance
        return AppCompatDrawableManager.get().getDrawable(context, iconRes)
    }

    fun getStatusIcon(iconRes: Int, active: Boolean): Drawable {
        val colorRes = if (active) R.color.aquamarine else R.color.silver_chalice
        return tintDrawable(iconRes, colorRes)
    }

    fun tintDrawable(iconRes: Int, colorRes: Int): Drawable {
        val drawable = loadDrawable(iconRes)
        // Wrapping lets DrawableCompat apply the tint on older platform versions as well.
        val wrapped = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(SplytApplication.instance, colorRes))
        return wrapped
    }

    @JvmField
    val aquamarineColor = ViewUtils.getColor(R.color.aquamarine)
}
