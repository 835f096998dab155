package com.zalretro.passenger.ui.fragment.ridehistory

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.controller.ride.RideAdapter
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.ZeroView
import fr.airweb.lestaxisbleus.R

/**
 * Fragment that can show a list of items that are fetched from the controller, using pagination
 */
abstract class PagedListFragment<T> : BasePassengerFragment() {

    /**
     * Set while a page request is in flight, so scrolling cannot start a second request before the
     * first answers.
     */
    private var loading: Boolean = false
    /**
     * True once a page comes back empty, which stops scroll-triggered loading for good.
     */
    private var empty: Boolean = false

    private val pageSize: Int = 50
    /**
     * With 50 items loaded, the next page is requested once the last visible position goes past 45
     * (46 + 5 > 50).
     */
    private val loadThreshold: Int = 5

    private val progressView: View by lazy(LazyThreadSafetyMode.NONE) {
        rootView.findViewById<View>(R.id.fragment_ride_progress)!!
    }
    private val emptyView: ZeroView by lazy(LazyThreadSafetyMode.NONE) {
        (rootView.findViewById<View>(R.id.fragment_ride_zero) as? ZeroView)!!
    }

    /** Set when an item was selected, until this screen shows again. */
    protected var isBusy: Boolean = false
        private set

    protected var isEmpty: Boolean
        get() = empty
        set(value) {
            empty = value
        }
    
    override val layoutId: Int get() {
        return R.layout.fragment_ride_history
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first load runs once the activity exists; the adapter is still empty, so the offset
        // is 0.
        loadNextPage()
    }

    override fun onResume() {
        super.onResume()
        // Clearing here lets items be selected again after returning from the screen an item
        // opened.
        isBusy = false
    }

    protected fun onJourneySelected() {
        isBusy = true
    }
    
    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.fragment_ride_recycler)!!

        // setup recyclerview
        val layoutManager = LinearLayoutManager(activity).apply {
            recyclerView.layoutManager = this
        }
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Load the next page when the end of the list comes near
                if (!loading && !isEmpty && layoutManager.findLastVisibleItemPosition() + loadThreshold > layoutManager.itemCount) {
                    loadNextPage()
                }
            }
        })

        emptyView.setButtonTitle(R.string.matching_action_order)
        emptyView.setOnClickListener { activity.onBackPressed() }
        configureEmptyView(emptyView)
    }

    
    override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()
        ViewUtils.setVisibleOrGone(progressView, loading)
        // The empty view shows only when the last page was empty and nothing at all is loaded.
        ViewUtils.setVisibleOrGone(emptyView, empty && adapter.itemCount == 0)
    }
    
    /**
     * Called when the network controller successfully received the next page of items
     *
     * @param items list of items to be appended to the adapter
     */
    protected open fun onItemsReceived(items: List<T>?) {
        loading = false
        // A null list (failed request) leaves `empty` unchanged, so a later scroll can retry the
        // same offset.
        if (items != null) {
            empty = items.isEmpty()

            if (!empty) {
                // Next page is not empty, append items
                adapter.addItems(items)
            }
        }
        // Refreshes the progress and empty views now that `loading` is false.
        notifyDelegatesReady()
    }
    
    protected fun loadNextPage() {
        loading = true
        progressView.visibility = View.VISIBLE
        // The offset is the number of items already shown, so each page starts right after them.
        loadPage(adapter.itemCount, pageSize)
    }
    
    /**
     * Configure the emptyview for when there are no items to show
     */
    protected abstract fun configureEmptyView(emptyView: ZeroView)
    
    /**
     * Get the adapter to attach to the recyclerview.
     */
    internal abstract val adapter: RideAdapter<*, T>

    /**
     * Load the next page of items.
     *
     * @param offset index to load the page from
     * @param maxItems how many items per page.
     */
    protected abstract fun loadPage(offset: Int, maxItems: Int)

}
