/*
 * Hosts a horizontal, snapping carousel of match cards and reports its scroll position back to its
 * container. initialize must run after listener is set: it installs the adapter, layout manager,
 * decoration, reverse drawing order, snap helper and scroll listener, then posts the adapter to
 * the container. Whenever the adapter's item count changes, the cached page sizes are recomputed
 * after a delay and the container is told the new count. Each scroll is turned into overall
 * progress, progress toward the first focus point and a page index, all from those cached sizes.
 */
package com.zalretro.passenger.ui.view.matching

import android.content.Context
import android.support.v7.widget.MatchingLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.ViewGroup
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.booking.estimate.RideQuote
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.booking.types.BookingType
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.view.matching.adapter.MatchingAdapter
import com.zalretro.passenger.ui.view.matching.callback.MatchCard
import com.zalretro.passenger.ui.view.matching.decoration.MatchingItemDecoration
import com.zalretro.passenger.ui.view.matching.decoration.MatchingSnapHelper
import com.zalretro.passenger.ui.view.matching.model.ClassicFutureMatch
import com.zalretro.passenger.ui.view.matching.model.ClassicMatch
import com.zalretro.passenger.ui.view.matching.model.Match
import com.zalretro.passenger.util.animation.AppConfig
import fr.airweb.lestaxisbleus.R

class MatchingRecyclerView : RecyclerView {

    /**
     * Listener to bind MatchingRecyclerView with its container
     */
    interface OnMatchingListener {
        fun isLoading(): Boolean

        fun getSelectedData(): RideQuote?
        fun getHostActivity(): BaseActivity
        fun getSettings(): BookingType

        fun onAdapterReady(adapter: MatchingAdapter)
        fun onItemCount(itemCount: Int)
        fun onItemSelected(item: MatchCard<*>)
        fun onResultSelected(item: PaymentMethod)

        fun onScrollProgress(scrollPercent: Float, pagerPercent: Float, pageIndex: Int)
        fun isSearching(): Boolean
    }

    var transitionSceneRoot: ViewGroup? = null
    /**
     * Lateinit, so any scroll or item-count notification that arrives before it is assigned
     * throws.
     */
    lateinit var listener: OnMatchingListener

    // Range when focusing the first item
    private var focusScrollRange = 0
    private var maxScrollOffset = 0
    private var itemCount = 0
    private var pageWidth = 0

    /**
     * Created once and installed by initialize; focusedPosition reads from it.
     */
    private val innerLayoutManager by lazy(LazyThreadSafetyMode.NONE) {
        MatchingLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    /**
     * Null-safe alternative to getAdapter, which casts and fails when no MatchingAdapter is set.
     */
    val adapterIfAny: MatchingAdapter?
        get() = super.getAdapter() as? MatchingAdapter

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : this(context, null)

    /**
     * Unchecked cast, so every method that calls it requires initialize to have run.
     */
    override fun getAdapter(): MatchingAdapter = super.getAdapter() as MatchingAdapter

    private fun onItemCountChanged() {
        // Compares against the cached count, so observer callbacks that leave the count unchanged
        // do nothing.
        if (itemCount != getAdapter().itemCount) {
            itemCount = getAdapter().itemCount

            // The sizes depend on the view's width and are recomputed after AppConfig.updateDelay,
            // while the progress sent below uses the sizes stored so far.
            MainThreadHelper.postDelayed(AppConfig.updateDelay) {
                updateItemSizes()
            }

            listener.onItemCount(itemCount)
            notifyScrollProgress()
        }
    }

    fun updateItemSizes() {
        val peek = ViewUtils.getDimensionInt(context, R.dimen.matching_item_distance)
        val spacing = ViewUtils.getDimensionInt(context, R.dimen.matching_item_edge)

        val size = width
        // With two items or fewer there is one edge spacing and no leading peek; with three or
        // more there are two spacings and one peek. E.g. width 1000, spacing 16, peek 24 and 3
        // items give pageWidth 1000 − 32 − 24 = 944, maxScrollOffset 944 × 2 − 16 − 48 = 1824 and
        // focusScrollRange 944 − 24 = 920.
        val marginEnd = if (itemCount <= 2) 1 else 2
        val marginStart = if (itemCount <= 2) 0 else 1
        val items = itemCount - 1

        pageWidth = size - marginEnd * spacing - marginStart * peek
        maxScrollOffset = pageWidth * items - spacing - 2 * peek
        focusScrollRange = pageWidth - peek
    }

    private fun notifyScrollProgress() {
        // Stays silent until updateItemSizes has produced a non-zero maximum. With the sizes
        // above, an offset of 472 gives overall progress 0.26, focus progress 0.51 and page
        // round(0.5) = 1; both fractions are capped at 1.
        if (maxScrollOffset != 0) {
            val scrollOffset = computeHorizontalScrollOffset().toFloat()
            val scrollAmount = scrollOffset / maxScrollOffset
            val scrollToSelected = scrollOffset / focusScrollRange

            // Notify listener
            listener.onScrollProgress(Math.min(1f, scrollAmount), Math.min(1f, scrollToSelected), Math.round(scrollOffset / pageWidth))
        }
    }

    fun initialize() {
        setAdapter(MatchingAdapter(this))

        // Update sizes when the item count changes
        getAdapter().registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                onItemCountChanged()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                onItemCountChanged()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                onItemCountChanged()
            }
        })

        layoutManager = innerLayoutManager
        innerLayoutManager.requestLayout()
        addItemDecoration(MatchingItemDecoration())

        // Draw children in reverse order
        setChildDrawingOrderCallback(ReverseChildDrawingOrder)
        // The snap helper is also assigned explicitly as the fling listener, so it handles flings.
        MatchingSnapHelper().apply {
            attachToRecyclerView(this@MatchingRecyclerView)
            this@MatchingRecyclerView.onFlingListener = this
        }

        // Add listener for scroll progress
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                notifyScrollProgress()
            }
        })

        getAdapter().dismissPending()

        // Posted, so the container gets the adapter and the first count check only after the work
        // already queued on the view.
        post {
            listener.onAdapterReady(getAdapter())

            // Update indicator count
            onItemCountChanged()
        }
    }

    fun hasItems(): Boolean = getAdapter().hasActiveSelection()

    fun clearFirstItem() {
        getAdapter().getItem(0)?.let {
            getAdapter().dispatchToPinned(it)
        }
    }

    fun hasSelection() = getAdapter().activeCard != null

    private fun isSpecialItem(item: Match?) = item is ClassicMatch || item is ClassicFutureMatch

    fun runWhenReady(action: (() -> Unit)? = null) = getAdapter().collapseActive(action)

    /**
     * Position of the first fully visible card, or RecyclerView.NO_POSITION (-1) when no card is
     * fully visible, which makes isFirstItemSpecial false.
     */
    private val focusedPosition
        get() = innerLayoutManager.findFirstCompletelyVisibleItemPosition()

    /**
     * Indicates whether the first item is focused and is a special item
     */
    val isFirstItemSpecial
        get() = focusedPosition == 0 && isSpecialItem(getAdapter().getItem(0))

    /**
     * Scrolls the MatchingRecyclerView to the leftmost position if a pinned item is present
     */
    fun scrollToStart() {
        if (getAdapter().hasPinnedItem()) {
            smoothScrollToPosition(0)
        }
    }

    /**
     * Scrolls to the item after the pinned one, or to the first item if there is none
     */
    fun scrollToNextItem() {
        // Index 1 skips past a pinned card at position 0.
        smoothScrollToPosition(if (getAdapter().hasPinnedItem()) 1 else 0)
    }

    private object ReverseChildDrawingOrder : RecyclerView.ChildDrawingOrderCallback {
        /**
         * Reverses drawing so earlier cards are drawn last and appear on top; with 3 children,
         * child 2 is drawn at step 0 and child 0 at step 2.
         */
        override fun onGetChildDrawingOrder(childCount: Int, i: Int) = childCount - i - 1
    }
}
