/*
 * Shows the current passenger's saved payment methods in a list, toggling between a list layout
 * and an empty layout depending on whether the adapter has items. onCreate reads the screen
 * arguments, then notifyDelegatesInit binds the views, adapter, add buttons and pull-to-refresh,
 * and fills the list from BaseActivity.currentPassenger. Tapping an item either hands it to the
 * hosting PaymentListActivity in selection mode or opens PaymentViewActivity. Both add buttons
 * launch PaymentAddActivity, and onActivityResult either finishes the host or requests the profile
 * again and, on success, reloads the list.
 */
package com.zalretro.passenger.ui.fragment.payment

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.controller.payment.PaymentMethodAdapter
import com.zalretro.passenger.controller.account.ProfileRetriever
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.ui.activity.payment.PaymentAddActivity
import com.zalretro.passenger.ui.activity.payment.PaymentListActivity
import com.zalretro.passenger.ui.activity.payment.PaymentViewActivity
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.support.SupportLauncher
import fr.airweb.lestaxisbleus.R

class PaymentListFragment : BasePassengerFragment() {

    /**
     * Set in onCreate; null only before then, so title and the mode checks treat null as false.
     */
    private var listArguments: PaymentListActivity.PaymentListArgs? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var fullLayout: View
    private lateinit var emptyLayout: View

    private var adapter: PaymentMethodAdapter? = null

    override val layoutId: Int get() {
        return R.layout.fragment_payment_list
    }

    /**
     * Selection mode gets its own title; any other state, including null arguments, uses the plain
     * list title.
     */
    override val title: String get() {
        return if (listArguments?.selectionMode == true) {
            getString(R.string.payment_list_select_title)
        } else {
            getString(R.string.payment_list_title)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Starts from a reflectively built default PaymentListArgs, replaced by the shared object
        // in the fragment arguments when one is present.
        var data: Any? = PaymentListActivity.PaymentListArgs::class.java.newInstance()
        SharedObjectHelper.getSharedObjectFromBundle<Any>(arguments)?.let {
            data = it
        }
        if (data == null) {
            Logger.error("Data was null")
            finishActivity()
            data = PaymentListActivity.PaymentListArgs::class.java.newInstance()
        }
        // The cast throws ClassCastException if the shared object is of another type.
        listArguments = data as PaymentListActivity.PaymentListArgs
        // Arguments are stored before super.onCreate so anything read during it, such as title,
        // already sees them.
        super.onCreate(savedInstanceState)
        // addOnStart opens the add screen right away instead of waiting for a button press.
        if (listArguments?.addOnStart == true) {
            ensureArguments()
        }
        if (listArguments?.selectionMode == true) {
            AnalyticsTracker.trackEvent(R.string.anl_event_payment_change)
        }
        // Needed for onCreateOptionsMenu to be called and the help menu to appear.
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_view_payment_methods)
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)
        // The cast-then-!! fails with a NullPointerException if the view is missing or of another
        // type.
        recyclerView = (rootView.findViewById<View>(R.id.recycler_view) as? RecyclerView)!!
        swipeRefreshLayout = (rootView.findViewById<View>(R.id.swipe_refresh_container) as? SwipeRefreshLayout)!!
        fullLayout = rootView.findViewById<View>(R.id.full_layout)!!
        emptyLayout = rootView.findViewById<View>(R.id.empty_layout)!!

        // Either add button may be absent from the layout; each one present launches the add
        // screen.
        rootView.findViewById<View>(R.id.button_add)?.let { view ->
            view.setOnClickListener {
                ensureArguments()
            }
        }

        rootView.findViewById<View>(R.id.button_add_card)?.let { view ->
            view.setOnClickListener {
                ensureArguments()
            }
        }

        // The adapter must exist before loadPaymentMethods, since both setItems and
        // updateVisibility go through it.
        adapter = PaymentMethodAdapter(activity, selectionListener, R.layout.view_payment_list_item)
        loadPaymentMethods()

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addItemDecoration(PaymentSpacingDecoration())

        swipeRefreshLayout.setOnRefreshListener(refreshListener)
    }

    /**
     * Exactly one of the two layouts is visible; a null adapter counts as having no items.
     */
    private fun updateVisibility() {
        val hasItems = adapter?.hasItems() ?: false
        ViewUtils.setVisibleOrGone(fullLayout, hasItems)
        ViewUtils.setVisibleOrGone(emptyLayout, !hasItems)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_ADD_PAYMENT -> {
                // With finishOnAdd, a successful add ends the host with RESULT_OK; otherwise a
                // successful add refreshes the profile, and any other result code is ignored.
                if (listArguments?.finishOnAdd == true && resultCode == PaymentAddActivity.RESULT_ADDED) {
                    activity?.run {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                } else if (resultCode == PaymentAddActivity.RESULT_ADDED) {
                    retrieveProfile()
                }
            }
            REQUEST_VIEW_PAYMENT -> {
                // Only this result code from the view screen reloads the list; others leave it
                // unchanged.
                if (resultCode == 3245) {
                    loadPaymentMethods()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_help_modern, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_help_modern) {
            SupportLauncher.launchSupport(activity)
        }
        // The help item is still passed to super and super's result is returned.
        return super.onOptionsItemSelected(item)
    }

    /**
     * With no current passenger or null methods the adapter keeps its old items, but visibility is
     * still recomputed.
     */
    private fun loadPaymentMethods() {
        BaseActivity.currentPassenger?.paymentMethods?.let { paymentMethods ->
            adapter?.setItems(paymentMethods)
        }
        updateVisibility()
    }

    /**
     * Only a successful profile response reloads the list; other outcomes leave it as it was.
     */
    private fun retrieveProfile() {
        ProfileRetriever(activity, object : RetrieveProfileRequest.Listener() {
            override fun onSuccess(data: RetrieveProfileRequest.ResponseData?) {
                loadPaymentMethods()
            }
        }).requestProfile()
    }

    /**
     * In selection mode the item goes to the host when it is a PaymentListActivity, and the event
     * logged is the card one for CARD and the bank one for every other type.
     */
    private fun setMap(paymentMethod: PaymentMethod) {
        if (listArguments?.selectionMode == true) {
            (activity as? PaymentListActivity)?.selectPaymentMethod(paymentMethod)
            AnalyticsTracker.trackEvent(if (paymentMethod.type === PaymentMethod.PaymentMethodType.CARD) R.string.anl_event_payment_sel_card else R.string.anl_event_payment_sel_bank)
        } else {
            startActivityForResult(createIntent(activity, PaymentViewActivity::class.java, PaymentViewActivity.Args(paymentMethod)), REQUEST_VIEW_PAYMENT)
        }
    }

    /**
     * Uses REQUEST_ADD_PAYMENT so the result lands in the add branch of onActivityResult.
     */
    private fun ensureArguments() {
        PaymentAddActivity.launch(this, REQUEST_ADD_PAYMENT)
    }

    /**
     * Null selections from the adapter are dropped.
     */
    private val selectionListener = object : PaymentMethodAdapter.PaymentMethodListener {
        override fun onPaymentMethodSelected(paymentMethod: PaymentMethod?) {
            paymentMethod?.let { setMap(it) }
        }
    }

    private inner class PaymentSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            super.getItemOffsets(outRect, view, parent, state)
            // Every item gets side and bottom padding; only adapter position 0 also gets top
            // padding.
            val position = parent.getChildAdapterPosition(view)
            val leftRightPadding = ViewUtils.getDimenPixelSize(R.dimen.payment_item_left_right_padding)

            with(outRect) {
                left = leftRightPadding
                right = leftRightPadding
                bottom = ViewUtils.getDimenPixelSize(R.dimen.payment_item_bottom_padding)
                if (position == 0) {
                    top = ViewUtils.getDimenPixelSize(R.dimen.payment_item_top_padding)
                }
            }
        }
    }

    private val refreshListener: SwipeRefreshLayout.OnRefreshListener = object : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // The spinner is hidden at once, not when the profile request finishes.
            swipeRefreshLayout.isRefreshing = false
            retrieveProfile()
        }
    }

    companion object {

        /**
         * Request codes that tell the view and add screens apart in onActivityResult.
         */
        private val REQUEST_VIEW_PAYMENT = 398
        private val REQUEST_ADD_PAYMENT = 793
    }
}
