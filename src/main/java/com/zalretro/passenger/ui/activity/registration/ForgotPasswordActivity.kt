/*
 * Hosts the forgot-password screen as its single fragment and passes that fragment the email
 * holder read from the result in onCreate. When the user dismisses the "link sent" dialog, the
 * activity sets result code 564 for its caller and finishes.
 */
package com.zalretro.passenger.ui.activity.registration

import android.os.Bundle
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.fragment.registration2.ForgotPasswordFragment
import com.zalretro.passenger.ui.view.dialog.MessageDialog
import fr.airweb.lestaxisbleus.R

class ForgotPasswordActivity : BaseActivity() {

    /**
     * Null until onCreate reads it, and it stays null if no result was stored; the null is then
     * handed to the fragment as is.
     */
    private var holder: EmailHolder? = null

    override fun createMainFragment(bundle: Bundle?): ScreenFragment? {
        return createFragment(bundle)
    }

    override fun onCreate(bundle: Bundle?) {
        // Assigned before super.onCreate, so the holder is already set if the base creation path
        // builds the main fragment through createMainFragment.
        holder = getResult<EmailHolder>()
        super.onCreate(bundle)
    }

    override fun getDefaultTitle(): String {
        return getString(R.string.default_title)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_generic_fragment_splyt_toolbar
    }

    /**
     * The bundle is ignored; each call builds a new fragment that carries the current holder.
     */
    fun createFragment(bundle: Bundle?): BasePassengerFragment {
        return setupNavigation()
    }

    private fun setupNavigation(): BasePassengerFragment {
        val fragment = ForgotPasswordFragment()
        // The holder goes in as a shared argument, so the fragment receives this same object.
        fragment.putSharedArgument(holder)
        return fragment
    }

    fun showLinkSentDialog() {
        val dialog = MessageDialog(this)
        dialog.setMessage(R.string.dialog_forgot_password_link_sent_message)
        dialog.setPositiveButtonTitle(R.string.dialog_generic_ok)
        dialog.setTitle(null)
        // Setting the result and finishing happen only when the dialog is dismissed, not when it
        // is shown.
        dialog.setDismissCallback { _, _ ->
            // result code reported to the caller once the link was sent
            setResult(564)
            finish()
        }
        dialog.show().show()
    }


    /**
     * Holds the email handed over to this activity.
     */
    class EmailHolder(var email: String? = null)

    companion object
}
