/*
 * Turns main menu selections into screen launches and logout. The header listener opens the
 * profile, and the item listener routes each MainMenuController.MenuItemType to a private helper.
 * Most helpers start a screen from the application's current activity with new-task flags added,
 * and call DialogHelper.handleMissingActivity when no activity is current. BOT and INBOX do
 * nothing, and DEBUG opens only when debug config allows it.
 */
package com.zalretro.passenger.controller.menu

import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.controller.adapter.MenuAdapter
import com.zalretro.passenger.controller.signin.SignOutController
import com.zalretro.passenger.config.DebugConfig
import com.zalretro.passenger.menu.BaseMenuItem as MenuEntry
import com.zalretro.passenger.debug.activity.DebugActivity
import com.zalretro.passenger.ui.activity.about.AboutActivity
import com.zalretro.passenger.ui.activity.help.HelpActivity
import com.zalretro.passenger.ui.activity.payment.PaymentListActivity
import com.zalretro.passenger.ui.activity.profile.ProfileActivity
import com.zalretro.passenger.ui.activity.promocode.PromoCodeActivity
import com.zalretro.passenger.ui.activity.rides.RidesActivity
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.DialogHelper
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

class MenuNavigator {

    /**
     * Only the header click is overridden; the other MenuAdapter.MenuListener callbacks keep their
     * base behaviour.
     */
    val listener: MenuAdapter.MenuListener = object : MenuAdapter.MenuListener() {

        override fun onHeaderClick() {
            openProfile()
        }
    }

    /**
     * Typed to match the setListener that MainMenuController inherits for its MenuItemType.
     */
    val itemListener: MenuDrawerController.ItemSelectionListener<MainMenuController.MenuItemType> = object : MenuDrawerController.ItemSelectionListener<MainMenuController.MenuItemType> {

        override fun onItemSelected(item: MenuEntry?, type: MainMenuController.MenuItemType) {
            when (type) {
                MainMenuController.MenuItemType.PAYMENT -> openPaymentListDefault()
                MainMenuController.MenuItemType.RIDES -> openRides()
                MainMenuController.MenuItemType.PROMO -> openPromoCodes()
                MainMenuController.MenuItemType.HELP -> openHelp()
                MainMenuController.MenuItemType.BOT -> {
                }                                       // Nothing to do here now
                MainMenuController.MenuItemType.INBOX -> {
                }                                      // Nothing to do here now
                MainMenuController.MenuItemType.ABOUT -> openAbout()
                MainMenuController.MenuItemType.DEBUG -> openDebug()
                MainMenuController.MenuItemType.LOGOUT -> logout()
                else -> {
                }
            }
        }
    }

    /**
     * finishOnSuccess sets both finishOnAdd and selectionMode. For example, (false, true) opens a
     * list that finishes after adding and runs in selection mode, while the menu's (false, false)
     * opens a plain list.
     */
    fun openPaymentList(finishOnBackPressed: Boolean, finishOnSuccess: Boolean) {
        val args = PaymentListActivity.PaymentListArgs()
        args.finishOnBackPressed = finishOnBackPressed
        args.finishOnAdd = finishOnSuccess
        args.selectionMode = finishOnSuccess

        val activity = SplytApplication.getInstance().getCurrentActivity()
        if (activity != null) {
            activity.startActivity(ViewUtils.addNewTaskFlags(activity.createIntent(activity, PaymentListActivity::class.java, args)))
        } else {
            DialogHelper.handleMissingActivity()
        }
    }

    private fun openPaymentListDefault() {
        openPaymentList(false, false)
    }

    private fun openRides() {
        val activity = SplytApplication.getInstance().getCurrentActivity()
        if (activity != null) {
            // A negative request code means no result is delivered back, so this launch behaves
            // like a plain startActivity.
            activity.startActivityForResult(ViewUtils.addNewTaskFlags(activity.createIntent(activity, RidesActivity::class.java, null)), -1)
        } else {
            DialogHelper.handleMissingActivity()
        }
    }

    private fun openPromoCodes() {
        val activity = SplytApplication.getInstance().getCurrentActivity()
        if (activity != null) {
            // Launched through PromoCodeActivity.launch with STATE_NONE rather than a direct
            // intent, so no new-task flags are added here.
            PromoCodeActivity.launch(activity, PromoCodeActivity.PromoCodeState.STATE_NONE)
        } else {
            DialogHelper.handleMissingActivity()
        }
    }

    private fun openHelp() {
        startActivityOf(HelpActivity::class.java)
    }

    private fun openAbout() {
        startActivityOf(AboutActivity::class.java)
    }

    private fun openProfile() {
        val activity = SplytApplication.getInstance().getCurrentActivity()
        if (activity != null) {
            // Started for a result with request code 645, unlike the other menu screens.
            activity.startActivityForResult(ViewUtils.addNewTaskFlags(activity.createIntent(activity, ProfileActivity::class.java, null)), 645)
        } else {
            DialogHelper.handleMissingActivity()
        }
    }

    /**
     * When no activity is current, the missing-activity handler runs and the null-checked call
     * then skips the launch. The current activity is read twice.
     */
    private fun startActivityOf(cls: Class<*>) {
        if (SplytApplication.getInstance().getCurrentActivity() == null) {
            DialogHelper.handleMissingActivity()
        }
        val activity = SplytApplication.getInstance().getCurrentActivity()
        activity?.startActivity(ViewUtils.addNewTaskFlags(activity.createIntent(activity, cls, null)))
    }

    private fun openDebug() {
        // When debug is disabled this does nothing, not even the missing-activity dialog.
        if (DebugConfig.isDebugEnabled()) {
            startActivityOf(DebugActivity::class.java)
        }

    }

    private fun logout() {
        // Tracked before the activity check, so the event is recorded even when no activity is
        // current.
        AnalyticsTracker.trackEvent(R.string.anl_event_logout)
        val activity = SplytApplication.getInstance().getCurrentActivity()
        if (activity != null) {
            // Signs out, clears the stored session, calls logoutAndRestart, and then finishes the
            // current activity. All of these steps need a current activity.
            SignOutController(activity, null).signOut()
            AppConfig.clearSession()
            SplytApplication.getInstance().logoutAndRestart()
            activity.finish()
        } else {
            DialogHelper.handleMissingActivity()
        }
    }
}
