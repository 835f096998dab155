/*
 * Shows a list of items as a stack that starts collapsed onto an anchor view's screen position and
 * fans out into a column, with the selected item lined up with the anchor. layoutItems puts every
 * item view at the selected item's slot inside itemContainer. expandItems then slides the other
 * items out by whole rows, and once that finishes the container is nudged into view and its
 * wrapper is moved into the ScrollView. Item clicks and background taps report through
 * onDropdownUpdateListener, and collapseItems slides every item back onto the selected one.
 * setItems and setItemSize must run before layoutItems, which must run before expanding, selecting
 * or collapsing.
 */
package com.zalretro.passenger.ui.dropdown

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import com.zalretro.common.util.IntentUtils
import com.zalretro.common.util.ViewUtils.animateIn
import com.zalretro.common.util.ViewUtils.animateToggle
import com.zalretro.common.util.dpToPx
import com.zalretro.common.util.ViewUtils.makeInvisible
import com.zalretro.passenger.ui.view.dropdown.DropdownItemView
import com.zalretro.passenger.util.LayoutParamsHelper
import com.zalretro.passenger.util.animation.AnimatorAdapter
import com.zalretro.passenger.util.animation.AppConfig
import fr.airweb.lestaxisbleus.R

class DropdownLayout<T : Any>(context: Context) : FrameLayout(context) {

    /**
     * Holds a SparseArray key, not a position, because it is matched against the tags set in
     * layoutItems; -1 is treated as 0 when offsets are computed.
     */
    var selectedItem = 0
    var itemList: SparseArray<T>? = null
    var onDropdownUpdateListener: DropdownPopup.DropdownListener? = null

    private var previousSelected = 0
    private var itemWidth: Int = 0
    /**
     * Includes itemMargin, so it is the distance between one row and the next, and offsetFor
     * multiplies it.
     */
    private var itemHeight: Int = 0
    /**
     * Set by the first selection or dismissal and not cleared anywhere in this class, so later
     * clicks of either kind are ignored.
     */
    private var animating = false

    /**
     * Screen position of the selected item, captured in collapseItems before anything moves;
     * animateItem measures every other item against it.
     */
    private var selectedLocation = IntArray(2)
    /**
     * Filled by setItemSize; it keeps its initial zeros if only setItemDimensions is called.
     */
    private var anchorLocation = IntArray(2)
    /**
     * Resolved once, on first use, so the item count at that moment decides it: more than three
     * items picks the many-items value, and calling setItems later does not change it.
     */
    private val duration: Long by lazy { if(itemList != null && itemList!!.size() > 3) AppConfig.Defaults.manyItemsDuration() else AppConfig.Defaults.fewItemsDuration() }

    private val itemMargin: Int = dpToPx(2)
    private val gradientHeight = dpToPx(24 * 8)

    private val gradientViewTop: View by lazy { View(context) }
    private val gradientViewBottom: View by lazy { View(context) }
    /**
     * Stays empty until restoreToScroll moves wrapper into it after the expand animation, so items
     * only become scrollable once they are spread out.
     */
    private var scrollView = ScrollView(context).apply {
        isVerticalScrollBarEnabled = true
    }
    private val itemContainer =  FrameLayout(context)
    private val wrapper =  FrameLayout(context)

    /**
     * Builds a new params object on each access, so no two views share one instance.
     */
    private val defaultLP: FrameLayout.LayoutParams
        get() = FrameLayout.LayoutParams(LayoutParamsHelper.matchParent, LayoutParamsHelper.matchParent)

    /**
     * The gradients are added first, so they are drawn beneath the ScrollView and the wrapper;
     * taps on this layout or on the wrapper outside any item ask for dismissal.
     */
    init {
        setOnClickListener { notifyDismissed() }

        setupGradients()
        addView(scrollView, defaultLP)
        wrapper.setOnClickListener { notifyDismissed() }
        wrapper.addView(itemContainer, defaultLP)
        addView(wrapper, LayoutParams(LayoutParamsHelper.matchParent, LayoutParamsHelper.matchParent))
    }

    fun setItems(items: SparseArray<T>) {
        itemList = items
    }

    /**
     * Items take the anchor's size, and the anchor's screen position later becomes the container's
     * margins.
     */
    fun setItemSize(anchor: View) {
        anchor.getLocationOnScreen(anchorLocation)
        setItemDimensions(anchor.width, anchor.height)
    }

    fun setItemDimensions(width: Int, height: Int) {
        itemWidth = width
        // The margin is added here to get the row pitch; layoutParamsToItem subtracts it again for
        // the view height and uses it as the bottom margin.
        itemHeight = height + itemMargin
    }

    fun layoutItems() {
        itemContainer.removeAllViews()

        // The cast holds because itemContainer was added to wrapper with FrameLayout params, which
        // are margin params.
        val params: ViewGroup.MarginLayoutParams = itemContainer.layoutParams as MarginLayoutParams
        params.leftMargin = anchorLocation[0]
        // Raises the container by the selected row's offset so that row lands on the anchor; with
        // itemHeight 50, anchor y 400 and selectedItem 2, the top margin is 400 - systemBarHeight
        // - 100.
        params.topMargin = anchorLocation[1] - systemBarHeight - offsetY
        itemContainer.layoutParams.height = offsetFor(itemList?.size() ?: 0)

        // Every item starts in the selected slot, stacked on the others; expandItems spreads them
        // out with translationY, not with margins.
        val defaultTopMargin: Int = defaultTopMargin
        // Each view is tagged with its SparseArray key, which getItemView and the click handler
        // use instead of the position.
        for (i in 0..(itemList?.size() ?: 1) - 1) {
            val key = itemList?.keyAt(i)
            val view = createItemView(itemList?.valueAt(i))
            view.tag = key
            itemContainer.addView(view, layoutParamsToItem)
            (view.layoutParams as FrameLayout.LayoutParams).topMargin = defaultTopMargin
        }

        (getItemView(selectedItem) as? DropdownItemView)?.apply {
            // Drawing the selected item on top and raising it keeps it the only one visible while
            // the stack is collapsed.
            applySelectedColors()
            bringToFront()
            animateTranslationZ(this)
        }
    }

    private val defaultTopMargin: Int
        get() {
            return offsetFor(if (selectedItem != -1) selectedItem else 0)
        }

    private val layoutParamsToItem: ViewGroup.LayoutParams
        get() {
            val params = FrameLayout.LayoutParams(itemWidth, itemHeight - itemMargin)
            params.bottomMargin = itemMargin
            return params
        }

    private fun createItemView(item: T?): View {
        // Inflating against itemContainer without attaching gives the root params of that parent
        // type; layoutItems adds the view itself.
        val view: DropdownItemView = LayoutInflater.from(context).inflate(R.layout.view_selector_item, itemContainer, false) as DropdownItemView
        view.defaultBackgroundColor = R.drawable.background_color_white_90
        view.selectedBackgroundColor = R.drawable.background_color_white
        // Reads the tag that layoutItems sets after creation, so a click passes the item's key.
        view.setOnClickListener { v -> selectItem((v.tag as Int)) }
        // A null item shows an empty label; any other item shows its toString.
        val text = item?.toString() ?: ""
        view.setText(text)
        view.applyDefaultColors()

        return view
    }

    /**
     * index is a key: if no item carries it, getItemView returns a plain View and the cast throws.
     * The new item is highlighted and raised, the previous one is reset to default colours and
     * zero elevation, and only then does the listener receive the key.
     */
    fun selectItem(index: Int) {
        if (!animating) {
            animating = true
            cancelAnimations()

            val selectedView: DropdownItemView = getItemView(index) as DropdownItemView
            selectedView.applySelectedColors()
            animateTranslationZ(selectedView)
            selectedView.bringToFront()

            val previousSelectedView: DropdownItemView = getItemView(selectedItem) as DropdownItemView
            previousSelectedView.applyDefaultColors()
            animateTranslationZ(previousSelectedView, 0f, null)

            previousSelected = selectedItem
            selectedItem = index

            onDropdownUpdateListener?.onSelect(index)
        }
    }

    fun expandItems() {
        animateIn(gradientViewTop)
        animateIn(gradientViewBottom)
        // itemsCount is the last index, and the loop runs over 0..itemsCount inclusive, so it
        // reaches keys 0..n-1; a key with no matching view yields a plain View, which the cast
        // turns into null and animateItemReturn skips.
        val itemsCount = itemsCount
        // Only one item gets the listener that runs once the items are in place
        val i = if (itemsCount == selectedItem) 0 else itemsCount
        // The listener goes to the last index unless that index is the selected one; with items
        // 0..4 and selectedItem 4, item 0 carries it.
        for (i2 in 0..itemsCount) {
            var listener: AnimatorAdapter? = null
            if (i2 == i) {
                listener = startAnimatorListener
            }
            animateItemReturn(getItemView(i2) as? DropdownItemView, listener)
        }
    }

    fun collapseItems(listener: AnimatorAdapter?) {
        // Measures how far the selected item now sits from the anchor on screen. If it is 520 and
        // the anchor is 400, i is 120 and the whole container slides up 120 px while the items
        // close in.
        cancelAnimations()
        animateToggle(gradientViewTop)
        animateToggle(gradientViewBottom)
        // This snapshot must be taken before any translation starts, because animateItem measures
        // every other item against it.
        getItemView(selectedItem).getLocationOnScreen(selectedLocation)
        val i = selectedLocation[1] - anchorLocation[1]
        if (i != 0) {
            val translationY = itemContainer.translationY
            animateTranslationY(itemContainer, translationY, translationY - i.toFloat(), duration)
            animateItemsTo(listener)
        } else {
            animateItemsTo(listener)
        }
    }

    private fun animateItemsTo(listener: AnimatorAdapter?) {
        val itemsCount = itemsCount
        // Chooses the one item that carries the caller's listener, using the same rule as
        // expandItems.
        val i = if (itemsCount == selectedItem) 0 else itemsCount
        for (i2 in 0..itemsCount) {
            var itemListener: AnimatorAdapter? = null
            if (i2 == i) {
                itemListener = listener
            }
            animateItem(getItemView(i2) as? DropdownItemView, itemListener)
        }
    }

    /**
     * Moves a non-selected item back by its on-screen distance from the selected item, so all
     * items end in the selected slot; an item 150 px below it with translationY 150 goes to 0.
     * Both branches compute the same target. The selected item only re-applies its elevation,
     * passing the listener along.
     */
    private fun animateItem(view: DropdownItemView?, listener: AnimatorAdapter?) {
        if (view != null && view.tag is Int) {
            val key = view.tag as Int
            if (key != selectedItem) {
                val location = IntArray(2)
                getItemView(key).getLocationOnScreen(location)
                val top = location[1] - selectedLocation[1]
                if (top < 0) {
                    val target = view.translationY - top
                    animateTranslationY(view, view.translationY, target, duration, listener)
                } else {
                    val target = view.translationY - top
                    animateTranslationY(view, view.translationY, target, duration, listener)
                }
            } else {
                animateTranslationZ(view, listener = listener)
            }
        }
    }

    private fun animateItemReturn(view: DropdownItemView?, listener: AnimatorAdapter?) {
        if (view != null && view.tag is Int) {
            if (view.tag != selectedItem) {
                // Distance in rows from the selected key; with selectedItem 2, key 0 slides to -2
                // * itemHeight and key 4 to +2 * itemHeight.
                val tag: Int = (view.tag as Int) - selectedItem
                animateTranslationY(view, 0f, offsetFor(tag).toFloat(), duration, listener)
            } else if (Build.VERSION.SDK_INT >= 21) {
                animateTranslationZ(view, listener = listener)
            }
        }
    }

    fun animateTranslationY(child: View, from: Float, to: Float, animDuration: Long, listener: AnimatorAdapter? = null) {
        val animator = ObjectAnimator.ofFloat(child, "translationY", from, to)
        // Uses the interpolator shared through DropdownPopup's companion.
        AppConfig.Defaults.startAnimator(child, animator, animDuration, DropdownPopup.accelerateInterpolator, listener)
    }

    @SuppressLint("NewAPI")
    fun animateTranslationZ(item: View,  elevation: Float = (itemMargin * 2).toFloat(), listener: AnimatorAdapter? = null) {
        // translationZ needs Lollipop. On older versions the end callback is called at once with a
        // null animator, so chained steps such as the popup's final dismiss still run.
        if (IntentUtils.isLollipopOrNewer) {
            item.animate().translationZ(elevation).setDuration(AppConfig.Defaults.elevationDuration()).setListener(listener).start()
        } else {
            listener?.onAnimationEnd(null)
        }
    }

    /**
     * Shares the animating guard with selectItem, so a tap after a selection, or a second tap,
     * does nothing.
     */
    private fun notifyDismissed() {
        if (!animating) {
            animating = true
            onDropdownUpdateListener?.onDismiss()
        }
    }

    /**
     * Stops the container's animation and then each item's, by key from 0 to itemsCount; a missing
     * key passes a detached placeholder to cancelAnimation.
     */
    fun cancelAnimations() {
        AppConfig.Defaults.cancelAnimation(itemContainer)
        val itemsCount = itemsCount
        for (i in 0..itemsCount) {
            AppConfig.Defaults.cancelAnimation(getItemView(i))
        }
    }

    // Slides the items back into view, then moves them into the scroll view
    private fun animateBackToTop() {
        // Runs after expansion ends. If the container's top is above this layout's top, the
        // container slides down by the gap, plus one more row if the container and one extra row
        // fit in this layout's height. With container top -120, top 0, container height 500,
        // itemHeight 50 and height 800, the shift is 170.
        if (itemContainer.top < top) {
            var i = top - itemContainer.top
            if ((itemContainer.height + itemHeight) < height) {
                i += itemHeight
            }
            val offset = i
            animateTranslationY(itemContainer, 0f, offset.toFloat(), duration * 2, object : AnimatorAdapter() {
                override fun onAnimationEnd(animator: Animator?) {
                    // Clearing the translation and then adding the same amount to the top margin
                    // keeps the container where it appears, but turns the move into a real layout
                    // position before reparenting.
                    itemContainer.translationY = 0f
                    shiftTopMargin(itemContainer, offset)
                    restoreToScroll()
                    val itemView = getItemView(selectedItem)
                    // Scrolls only when the selected item's layout top is lower than 20dp above
                    // this layout's bottom.
                    if (bottom - dpToPx(20) < itemView.top) {
                        scrollView.smoothScrollTo(0, itemView.top)
                    }
                }
            })
        } else {
            restoreToScroll()
        }
    }

    private fun restoreToScroll() {
        (wrapper.parent as ViewGroup).removeView(wrapper)
        scrollView.addView(wrapper, defaultLP)
    }

    private fun shiftTopMargin(view: View, i: Int) {
        val params: FrameLayout.LayoutParams = view.layoutParams as FrameLayout.LayoutParams
        params.topMargin += i
        view.layoutParams = params
    }

    /**
     * Converts a row count to pixels; with itemHeight 50, offsetFor(3) is 150 and offsetFor(-2) is
     * -100.
     */
    fun offsetFor(i: Int): Int {
        return itemHeight * i
    }

    val itemsCount: Int
        get() {
            // The last child index, not a count: three items give 2 and an empty container gives
            // -1, so loops over 0..itemsCount run once per item, or not at all.
            return itemContainer.childCount - 1
        }

    // Falls back to a detached placeholder view when no item carries the key
    fun getItemView(index: Int): View {
        // Linear search by tag; the tags are boxed Ints and == compares them by value.
        for (i in 0..itemContainer.childCount - 1) {
            val item = itemContainer.getChildAt(i)
            if (item.tag == index) {
                return item
            }
        }
        return View(context)
    }

    private val offsetY: Int
        get() {
            return offsetFor(if (selectedItem != -1) selectedItem else 0)
        }

    private val systemBarHeight: Int
        get() {
            // 24dp above API 21 and 25dp at or below it; layoutItems subtracts it from the
            // anchor's screen y.
            return if (Build.VERSION.SDK_INT > 21) dpToPx(24) else dpToPx(25)
        }

    private val startAnimatorListener: AnimatorAdapter
        get() {
            // A new listener is built on each access; when it ends it starts animateBackToTop.
            return object : AnimatorAdapter() {
                override fun onAnimationEnd(animator: Animator?) {
                    animateBackToTop()
                }
            }
        }

    private fun setupGradients() {
        val viewHeight = gradientHeight
        gradientViewTop.setBackgroundResource(R.drawable.gradient_dropdown_top)
        gradientViewBottom.setBackgroundResource(R.drawable.gradient_dropdown_bottom)
        // Both gradients start invisible; expandItems fades them in and collapseItems toggles
        // them.
        makeInvisible(gradientViewTop)
        makeInvisible(gradientViewBottom)
        addView(gradientViewTop, LayoutParams(LayoutParamsHelper.matchParent, viewHeight))
        val params = LayoutParams(LayoutParamsHelper.matchParent, viewHeight)
        params.gravity = Gravity.BOTTOM
        addView(gradientViewBottom, params)
    }
}
