/*
 * Shares a plain-text message, resolved from the sharing string, through the system chooser. If no
 * app can receive it, a snackbar is shown instead.
 */
package com.zalretro.passenger.ui.view.matching.action

import android.content.ActivityNotFoundException
import android.content.Intent
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.ui.view.matching.callback.MatchCard
import com.zalretro.passenger.util.SnackbarBuilder
import com.zalretro.passenger.util.StringResolver
import fr.airweb.lestaxisbleus.R

internal class ShareAction(private val card: MatchCard<*>) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, StringResolver.resolve(card.activity, R.string.common_sharing_text))
        intent.type = "text/plain" // NOI18N
        // startActivity throws ActivityNotFoundException when nothing can handle the intent.
        // Catching it turns a crash into the no-app message.
        try {
            card.activity.startActivity(
                    Intent.createChooser(intent, SplytApplication.getInstance().getString(R.string.matching_fb_share)))
        } catch (e: ActivityNotFoundException) {
            SnackbarBuilder.show(card.activity, R.string.common_sharing_no_app, -1)
        }

    }
}
