/*
 * Wheel-style picker: a ListView scrolls behind a fixed selection container, and the row under the
 * container's vertical center is the current one. Each scroll rescales the visible rows by their
 * distance from the view's center and reports the current row to the adapter along with the
 * selection view. The starting row is placed once, when a window-focus change finds a non-zero
 * height and an adapter is set. A click on the container reports the current row to the
 * SelectionListener.
 */
package com.zalretro.passenger.ui.view.picker

import android.content.Context
import android.support.v4.view.MotionEventCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import com.zalretro.passenger.util.ViewUtils
import fr.airweb.lestaxisbleus.R

class PickerView : RelativeLayout {

    private lateinit var selectionViewContainer: ViewGroup
    private lateinit var listView: ListView
    private var adapter: PickerAdapter<*>? = null
    private var initialLayoutPending = true
    private var selectedRowIndex = 0
    private var selectionView: ViewGroup? = null
    var pickerViewSelectionListener: SelectionListener? = null

    private val scrollListener = object : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            // Not used
        }

        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            updateRowScale(firstVisibleItem, visibleItemCount)
            notifyRowSelected()
        }
    }

    private val touchListener = PickerTouchListener()

    private val clickListener = View.OnClickListener {
        notifySelectionListener()
    }
    /**
     * A tapped row is smooth-scrolled to the list top over 250 ms, and that scroll in turn fires
     * the scroll listener.
     */
    private val itemClickListener: AdapterView.OnItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
        if (parent is ListView) {
            parent.smoothScrollToPositionFromTop(position, 0, 250)
        }
    }

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initViews()
    }

    private fun initViews() {
        View.inflate(context, R.layout.view_picker, this)
        selectionViewContainer = findViewById(R.id.row_selected_view) as ViewGroup
        listView = findViewById(R.id.view_spinner_listview) as ListView
        // Rows may draw into the top and bottom padding set by updateListPadding, so they stay
        // visible above and below the selection.
        listView.clipToPadding = false
        listView.setOnScrollListener(scrollListener)
        listView.setOnTouchListener(touchListener)
        listView.onItemClickListener = itemClickListener
        selectionViewContainer.setOnClickListener(clickListener)
    }


    private fun notifyRowSelected() {
        if (adapter != null) {
            selectedRowIndex = getSelectedRowIndex()
            adapter?.onRowSelected(selectedRowIndex, selectionView)
        }
    }

    /**
     * Builds the selection view once per adapter and adds it to the container to fill it; because
     * of the cast, the adapter's selection layout must have a ViewGroup root.
     */
    private fun ensureSelectionView(): ViewGroup {
        if (selectionView == null) {
            selectionView = adapter?.createSelectionView() as ViewGroup
            selectionView?.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            selectionViewContainer.addView(selectionView)
        }
        return selectionView!!
    }

    private fun updateVisibleRows() {
        val firstVisiblePosition = listView.firstVisiblePosition
        updateRowScale(firstVisiblePosition, listView.lastVisiblePosition - firstVisiblePosition)
    }

    private val selectedRowView: View
        get() = ViewUtils.getChildAtVisibleIndex(listView, getSelectedRowIndex())

    private fun getSelectedRowIndex(): Int = ViewUtils.getPositionForY(listView, selectionPointY)

    private val centerY: Int
        get() = height / 2

    /**
     * This is the center of the selection container, taken from its top and height, and
     * getSelectedRowIndex maps this y to a list position.
     */
    private val selectionPointY: Int
        get() {
            val top = selectionViewContainer.top
            val half = selectionViewContainer.height / 2
            return top + half
        }

    /**
     * With a height of 300 and a 60 px container, the padding is 120 above and below, so the first
     * and last rows can scroll into the centered band.
     */
    private fun updateListPadding() {
        val half = height / 2
        val offset = half - selectionViewContainer.height / 2
        listView.setPadding(0, offset, 0, offset)
    }

    private fun updateRowScale(firstVisibleIndex: Int, visibleItemCount: Int) {
        if (visibleItemCount == 0) return

        val centerY = centerY.toFloat()
        val halfRowHeight = height * .35.toFloat()

        for (i in firstVisibleIndex..(firstVisibleIndex + visibleItemCount - 1)) {
            val row = ViewUtils.getChildAtVisibleIndex(listView, i)
            // The distance is measured from the row top: with a height of 300, centerY is 150 and
            // the reach is 105, so a top at 150 gives 1, a top at 45 or 255 gives 0, and anything
            // farther is clamped to 0.
            val distance = 1 - Math.abs((centerY - row.top) / halfRowHeight)
            val distanceFrom0To1 = Math.max(0f, distance)
            adapter?.scaleRow(i, row, distanceFrom0To1)
        }
    }

    /**
     * Padding is recomputed on every focus change, but the starting row is placed only once.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        updateListPadding()
        if (height > 0) initSelection()
    }

    @Synchronized
    private fun initSelection() {
        if (adapter != null) {
            if (initialLayoutPending && height > 0) {
                // initial layout
                initialLayoutPending = false
                selectedRowIndex = adapter?.getInitialSelection() ?: 0
                // Puts the starting row just below the top padding; the shown adapter always
                // starts at row 0.
                listView.setSelectionFromTop(selectedRowIndex, listView.paddingTop)
                adapter?.onRowSelected(selectedRowIndex, selectionView)
                updateVisibleRows()
            }
        }
    }

    private fun notifySelectionListener() = pickerViewSelectionListener?.onItemSelected(getSelectedRowIndex())

    fun getAdapter(): PickerAdapter<*>? = adapter

    /**
     * Replaces the selection view for the new adapter; initialLayoutPending is left as it is, so
     * the starting row is placed only if initSelection has not already done so.
     */
    fun setAdapter(adapter: PickerAdapter<*>?) {
        this.adapter = adapter
        selectionViewContainer.removeAllViews()
        selectionView = null
        listView.adapter = adapter
        ensureSelectionView()
    }

    abstract class SelectionListener {
        abstract fun onItemSelected(position: Int)
    }

    private class PickerTouchListener : OnTouchListener                 {

        private var intStartY = 0f
        private var lastY = 0f

        /**
         * Only vertical positions are recorded here; returning false leaves the whole gesture to
         * the list's own scrolling and item clicks.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (MotionEventCompat.getActionMasked(event)) {
                MotionEvent.ACTION_DOWN -> {
                    intStartY = event.y
                    lastY = intStartY
                }
                MotionEvent.ACTION_UP -> lastY = event.y
                else -> {
                }
            }
            return false
        }
    }
}
