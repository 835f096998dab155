/*
 * Displays the details of one saved payment method passed in the fragment arguments and offers a
 * delete action from the options menu. The method's masked number, expiry, card type icon and,
 * when one exists, its large logo are bound once notifyDelegatesInit has found the views. Deleting
 * goes through a confirmation dialog and then DeletePaymentController. Its listener asks the host
 * PaymentViewActivity to refresh after a success and after any failure except the method still
 * being used for a future ride. The title depends on the method type, and IBAN gets the generic
 * title.
 */
package com.zalretro.passenger.ui.fragment.payment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.network.payment.DeletePaymentRequest
import com.zalretro.passenger.controller.trip.payment.DeletePaymentController
import com.zalretro.passenger.config.ApiError
import com.zalretro.passenger.config.ApiErrorMatcher
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.ui.activity.payment.PaymentViewActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.fragment.dialog.DialogFactory
import com.zalretro.passenger.util.DrawableUtils
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.dialog.DialogHelper
import fr.airweb.lestaxisbleus.R

class PaymentViewFragment : BasePassengerFragment() {

    /**
     * Assigned in onCreate; title reads it, so title must not be queried before then.
     */
    private lateinit var data: PaymentViewActivity.Args
    /**
     * These four views are set in notifyDelegatesInit, where the !! casts throw if a view is
     * missing or has another type.
     */
    private lateinit var cardNumber: TextView
    private lateinit var textExpiry: TextView
    private lateinit var cardTypeIcon: ImageView
    private lateinit var cardTypeLogo: ImageView

    override val layoutId: Int
        get() = R.layout.fragment_payment_view_details

    override val title: String
        get() = getString(fragmentTitleForPaymentMethod(data.paymentMethod))

    override val isFullscreen: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // A null shared object passes the nullable cast and is replaced by empty Args, whose
        // paymentMethod the binding code checks.
        val sharedData = SharedObjectHelper.getSharedObjectFromBundle(arguments) as PaymentViewActivity.Args?

        data = sharedData ?: PaymentViewActivity.Args()

        if (data == null) {
            Logger.error("Data was null")
            finishActivity()
            data = PaymentViewActivity.Args()
        }

        super.onCreate(savedInstanceState)
        // Needed so that the delete menu inflated in onCreateOptionsMenu is shown.
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_view_payment_method)
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)
        cardNumber = (rootView.findViewById<View>(R.id.text_card_number) as? TextView)!!
        textExpiry = (rootView.findViewById<View>(R.id.text_expiry) as? TextView)!!
        cardTypeIcon = (rootView.findViewById<View>(R.id.image_card_type) as? ImageView)!!
        cardTypeLogo = (rootView.findViewById<View>(R.id.card_type_logo) as? ImageView)!!
        bindPaymentData()
    }

    private fun bindPaymentData() {
        // A null method leaves every view as laid out.
        val method = data.paymentMethod

        if (method != null) {
            cardNumber.text = method.fullMaskedCardNumber
            textExpiry.text = method.expiryString
            var cardTypeIconDrawable: Drawable? =
                DrawableUtils.loadDrawable(method.cardType.iconResourceId)
            cardTypeIcon.setImageDrawable(cardTypeIconDrawable)
            val logoLargeId = method.cardType.logoLargeId
            // Example: a card type with logoLargeId -1 shows only the small icon; any other id
            // also loads the large logo.
            if (logoLargeId != -1) {
                cardTypeIconDrawable =
                    DrawableUtils.loadDrawable(logoLargeId)
                cardTypeLogo.setImageDrawable(cardTypeIconDrawable)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_delete_card, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The delete item and all other items both return the base handler's result.
        if (item.itemId == R.id.menu_delete) {
            showDeleteDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun fragmentTitleForPaymentMethod(method: PaymentMethod?): Int {
        val methodType = method?.type
        if (methodType != null) {
            // IBAN maps to the generic title; every other type, and a null method, use
            // payment_view_title.
            when (methodType) {
                PaymentMethod.PaymentMethodType.IBAN -> return R.string.payment_view_title_generic
                else -> {}
            }
        }
        return R.string.payment_view_title
    }

    private fun refreshActivity() {
        (activity as? PaymentViewActivity)?.refresh()
    }

    private fun showDeleteDialog() {
        val deleteDialog: DialogHelper? = DialogFactory
            .createPaymentDeleteConfirmDialog(
                activity
            ) { _, confirmed -> if (confirmed) onDeleteConfirmed() }
        deleteDialog?.show()
    }

    private fun onDeleteConfirmed() {
        val paymentMethod = data.paymentMethod
        if (paymentMethod != null) {
            // No request is made when data holds no method.
            DeletePaymentController(activity, deleteListener)
                .deletePayment(paymentMethod)
        }
    }

    private val deleteListener =
        object : DeletePaymentRequest.Listener() {
            override fun onSuccess(responseData: DeletePaymentRequest.ResponseData) {
                // The host reloads after a successful delete.
                refreshActivity()
            }

            override fun onFailure(e: NetworkException?): Boolean {
                // A method still booked for a future ride stays listed
                if (!ApiErrorMatcher.containsError(e, ApiError.PAYMENT_METHOD_USED_IN_FUTURE_RIDE)) {
                    refreshActivity()
                }
                // The refresh happens before the base handler runs, and its return value is passed
                // on unchanged.
                return super.onFailure(e)
            }
        }
}
