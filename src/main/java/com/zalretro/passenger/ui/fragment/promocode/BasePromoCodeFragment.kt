/*
 * Shared base for the promo code screens that adds a help item to the options menu and opens the
 * Zendesk contact screen when it is tapped. Subclasses change only the help icon, through
 * getHelpIconResId.
 */
package com.zalretro.passenger.ui.fragment.promocode

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.zalretro.passenger.controller.zendesk.ZendeskInitializer
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.util.DialogHelper
import com.zalretro.passenger.util.DrawableUtils
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity
import fr.airweb.lestaxisbleus.R

abstract class BasePromoCodeFragment : BasePassengerFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, so the help item would never appear.
        this.setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_help, menu)
        // The icon is set only if the inflated menu actually contains the help item.
        menu.findItem(R.id.menu_promo_help)?.also {
            it.icon = DrawableUtils.loadDrawable(getHelpIconResId())
        }
    }

    protected open fun getHelpIconResId(): Int {
        return R.drawable.icon_help_white
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_promo_help -> {
                openSupport()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Zendesk is initialized for BaseActivity.currentPassenger before the contact screen is
     * opened; if initialization reports an error, a support-init-failed dialog is shown instead.
     */
    private fun openSupport() {
        val initializer = ZendeskInitializer(activity,
            object : ZendeskCallback<String>() {
                override fun onSuccess(s: String) {
                    val intent = Intent(activity, ContactZendeskActivity::class.java)
                    startActivity(intent)
                }

                override fun onError(errorResponse: ErrorResponse) {
                    DialogHelper.showError(R.string.dialog_support_init_failed)
                }
            })
        initializer.initForUser(BaseActivity.currentPassenger)
    }
}
