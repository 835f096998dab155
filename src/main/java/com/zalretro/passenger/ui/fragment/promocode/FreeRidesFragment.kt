/*
 * Shows the passenger's referral promo code and lets them share it or copy it to the clipboard.
 * The code cached in AppConfig is shown at once. If none is cached, a
 * GetReferralPromoCodeController fetch runs, and on success the code is read back from AppConfig
 * and shown again. Share and copy both take the code from the text view, so they act on whatever
 * is currently displayed.
 */
package com.zalretro.passenger.ui.fragment.promocode

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalretro.common.util.IntentUtils
import com.zalretro.passenger.controller.network.promocode.GetReferralPromoCodeRequest
import com.zalretro.passenger.controller.promocode.GetReferralPromoCodeController
import com.zalretro.passenger.ui.activity.promocode.PromoCodeListActivity
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.DialogHelper
import com.zalretro.passenger.util.StringResolver
import fr.airweb.lestaxisbleus.R

class FreeRidesFragment : BasePromoCodeFragment() {

    private lateinit var codeTextView: TextView
    private lateinit var sendInviteBtn: View
    private lateinit var copyBtn: View
    private val mimeType = "text/plain"

    private val referralListener = object : GetReferralPromoCodeRequest.Listener() {
        override fun onSuccess(responseData: GetReferralPromoCodeRequest.ResponseData) {
            // The response data is not read; the code is taken from AppConfig again.
            showCode(AppConfig.getReferralPromoCode())
        }
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        (activity as? PromoCodeListActivity)?.setToolbarColor(R.color.little_white)

        sendInviteBtn = (rootView.findViewById<View>(R.id.send_invite) as? View)!!
        sendInviteBtn.setOnClickListener { shareCode() }

        copyBtn = (rootView.findViewById<View>(R.id.btn_copy) as? View)!!
        copyBtn.setOnClickListener { copyCode() }

        val description = StringResolver.resolve(
            activity,
            getString(R.string.free_rides_description)
        )
        findTextView(R.id.description)?.text = description

        codeTextView = findTextView(R.id.personal_code)!!

        // While this is null both buttons start disabled and stay so until the fetch succeeds.
        val code = AppConfig.getReferralPromoCode()
        showCode(code)

        if (code == null) {
            val controller = GetReferralPromoCodeController(activity, referralListener)
            controller.fetch()
        }
    }

    override val title: String get() {
        return getString(R.string.promo_code_free_rides_title)
    }

    override fun getHelpIconResId(): Int {
        return R.drawable.icon_help_gray
    }

    override val layoutId: Int get() {
        return R.layout.fragment_free_rides
    }

    /**
     * A null or empty code disables the share button and makes the copy button non-clickable; any
     * other code enables both.
     */
    private fun showCode(code: String?) {
        val enabled = !code.isNullOrEmpty()

        sendInviteBtn.isEnabled = enabled
        copyBtn.isClickable = enabled

        codeTextView.text = code
    }

    private fun getCode(): String {
        return codeTextView.text.toString()
    }

    /**
     * The code is sent as both subject and text, with no stream and a plain-text type.
     */
    private fun shareCode() {
        // send to share provider
        startShareIntent(
            activity,
            getCode(),
            getCode(),
            null,
            mimeType
        )
    }

    /**
     * Extras are added only for a non-empty subject, a non-empty message and a non-null stream.
     * The intent is then wrapped in a chooser titled with the share string and handed to
     * IntentUtils.startIntentIfResolvable.
     */
    private fun startShareIntent(
        context: Context,
        subject: String?,
        message: String?,
        stream: Uri?,
        type: String?
    ) {
        val sendIntent = Intent(Intent.ACTION_SEND)
        if (!subject.isNullOrEmpty()) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        if (!message.isNullOrEmpty()) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, message)
        }
        if (stream != null) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, stream)
        }
        sendIntent.type = type

        val shareIntent = Intent.createChooser(
            sendIntent,
            context.resources.getText(R.string.free_rides_share_your_code)
        )

        IntentUtils.startIntentIfResolvable(activity, shareIntent)
    }

    /**
     * The clip is labeled with the personal-code title, and a copied confirmation is shown once it
     * is set.
     */
    private fun copyCode() {
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(getString(R.string.free_rides_personal_code_title), getCode())
        clipboard.setPrimaryClip(clip)

        DialogHelper.showMessage(R.string.generic_copied)
    }
}
