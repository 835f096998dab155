/*
 * Shows the passenger's promo codes in a vertical RecyclerView. The codes come from the fragment
 * arguments when there are any, and otherwise from a fetch through GetPromoCodeListController.
 * Both sources end in setPromoCodes, which hands the list to the OfferListAdapter that
 * notifyDelegatesInit creates. A toolbar action opens PromoCodeActivity to add a code, and
 * onPromoCodeAdded fetches the whole list again. A free-rides button switches the host
 * PromoCodeListActivity to its free-rides state.
 */
package com.zalretro.passenger.ui.fragment.promocode

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import com.zalretro.common.util.StringHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.controller.offer.OfferListAdapter
import com.zalretro.passenger.controller.network.promocode.GetPromoCodeListRequest
import com.zalretro.passenger.controller.promocode.GetPromoCodeListController
import com.zalretro.passenger.promo.PromoCode
import com.zalretro.passenger.ride.model.RideSelection
import com.zalretro.passenger.ui.activity.promocode.PromoCodeActivity
import com.zalretro.passenger.ui.activity.promocode.PromoCodeListActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.SplytButton
import fr.airweb.lestaxisbleus.R

class PromoCodeListFragment : BasePassengerFragment() {
    private lateinit var recyclerView: RecyclerView
    /**
     * Lateinit and read in notifyDelegatesInit, so onCreate must assign it before that runs, or an
     * UninitializedPropertyAccessException is thrown.
     */
    private lateinit var data: PromoCodeListData
    /**
     * Stays null until notifyDelegatesInit, so setPromoCodes does nothing if results arrive
     * earlier.
     */
    private var adapter: OfferListAdapter? = null

    override val title: String
        get() = getString(R.string.promo_code_title)

    override val layoutId: Int
        get() = R.layout.fragment_promo_code_list

    /**
     * Only success is handled. All codes in the response replace the adapter's items.
     */
    private val promoCodeListener = object : GetPromoCodeListRequest.Listener() {
        override fun onSuccess(responseData: GetPromoCodeListRequest.ResponseData) {
            setPromoCodes(responseData.getAllPromoCodes())
        }
    }

    private val itemListener = object : OfferListAdapter.OfferClickListener {
        override fun onOfferClick(promoCode: PromoCode?) {
            // Clicks on promo code items are not handled
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Falls back to an empty list when there are no arguments or the key is absent, which
        // makes notifyDelegatesInit fetch from the network instead.
        data = arguments?.getParcelable<PromoCodeListData>("shared_parcel_object") ?: PromoCodeListData()
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the add action never appears.
        setHasOptionsMenu(true)
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addItemDecoration(ItemSpacingDecoration())
        adapter = OfferListAdapter(activity, itemListener, R.layout.item_promocode)
        recyclerView.adapter = adapter

        setupFreeRidesButton()

        // Show the passed promo codes if we have them, otherwise load them
        if (data.promoCodes.isNotEmpty()) {
            // A non-empty list from the arguments is shown with no request. An empty one,
            // including the default, triggers a fetch.
            setPromoCodes(data.promoCodes)
        } else {
            loadPromoCodes()
        }
    }

    /**
     * If the view is missing or is not a SplytButton, the safe cast yields null and the whole
     * setup is skipped.
     */
    private fun setupFreeRidesButton() {
        (rootView.findViewById(R.id.get_free_rides) as? SplytButton)?.let {

            it.text = StringHelper.capitalizeWords(getString(R.string.promo_code_free_rides_title))

            it.setOnClickListener { openFreeRidesScreen() }

            // Visibility is only ever raised to VISIBLE here, so the hidden state when the feature
            // is off comes from the layout.
            if (RideSelection.isReferralPromoCodeFeatureEnabled()) {
                it.visibility = View.VISIBLE
            }
        }
    }

    override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()
        (activity as? PromoCodeListActivity)?.setToolbarColor(R.color.white)
    }

    private fun loadPromoCodes() {
        GetPromoCodeListController(activity, promoCodeListener).fetch()
    }

    /**
     * Ignores the intent contents and reloads the full list from the server.
     */
    fun onPromoCodeAdded(intent: Intent?) {
        loadPromoCodes()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_add_promocode, menu)

        // Clicks on a custom action view do not reach onOptionsItemSelected, so the listener is
        // set on the view itself.
        menu?.findItem(R.id.menu_add_promocode)?.actionView?.setOnClickListener { ensureArguments() }
    }

    private fun openFreeRidesScreen() {
        (activity as? PromoCodeListActivity)?.let {
            it.showState(PromoCodeListActivity.PromoCodeListState.STATE_GET_FREE_RIDES)
        }
    }

    private fun ensureArguments() {
        PromoCodeActivity.launch(activity, PromoCodeActivity.PromoCodeState.STATE_ADD_CODE)
    }

    private fun setPromoCodes(promoCodes: List<PromoCode>) {
        adapter?.setItems(promoCodes)
    }

    /**
     * Carries a list of codes through fragment arguments. writeToParcel and the Parcel constructor
     * must read and write the same typed list in the same order.
     */
    class PromoCodeListData() : Parcelable {
        var promoCodes: MutableList<PromoCode> = ArrayList()
            /**
             * Only the Parcel constructor replaces the list, though callers can still change its
             * contents.
             */
            private set

        private constructor(parcel: Parcel) : this() {
            val promoCodeList = ArrayList<PromoCode>()
            parcel.readTypedList(promoCodeList, PromoCode.CREATOR)
            promoCodes = promoCodeList
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeTypedList(promoCodes)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PromoCodeListData> {
            override fun createFromParcel(parcel: Parcel): PromoCodeListData {
                return PromoCodeListData(parcel)
            }

            override fun newArray(size: Int): Array<PromoCodeListData?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * For three items, the first gets the top, bottom and side padding, and the next two get only
     * the bottom and side padding. The gap between items is therefore the bottom padding alone.
     */
    private inner class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            outRect.left = ViewUtils.getDimenPixelSize(R.dimen.promo_code_item_left_right_padding)
            outRect.right = ViewUtils.getDimenPixelSize(R.dimen.promo_code_item_left_right_padding)
            outRect.bottom = ViewUtils.getDimenPixelSize(R.dimen.promo_code_item_bottom_padding)

            // getChildAdapterPosition returns -1 for a view not bound to an adapter position, so
            // such a view gets no top offset.
            if (position == 0) {
                outRect.top = ViewUtils.getDimenPixelSize(R.dimen.promo_code_item_top_padding)
            }
        }
    }
}
