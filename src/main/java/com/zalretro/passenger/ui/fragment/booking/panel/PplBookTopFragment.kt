/*
 * Drives the top booking panel shown when the ride has a PPL: it keeps a group dropdown and a
 * place dropdown in step with the map and posts ride events over the greenrobot EventBus. The
 * PPL's groups, markers and border bounds are read lazily from rideSelection.ppl. The chosen group
 * name and index live in groupDropdown's text and tag, and the place index in placeDropdown's tag;
 * most methods read them back from there. Opening a dropdown first slides the header away and only
 * then shows the popup, and dismissing the popup slides the header back. The map's centre, touches
 * and geopoint events feed selectNearestPpl, which either applies the nearest marker or drops back
 * to the address state.
 */
package com.zalretro.passenger.ui.fragment.booking.panel

import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.zalretro.common.map2.PlaceInfo
import com.zalretro.common.map2.PointMarker
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.common.util.ViewUtils.animateIn
import com.zalretro.common.util.ViewUtils.animateToggle
import com.zalretro.common.util.ViewUtils.cancelAnimation
import com.zalretro.common.util.ViewUtils.findNearestPlace
import com.zalretro.common.util.getDimen
import com.zalretro.common.util.ViewUtils.indexOfValue
import com.zalretro.common.util.ViewUtils.isVisible
import com.zalretro.common.util.moveDownBy
import com.zalretro.common.util.moveUpBy
import com.zalretro.common.util.ViewUtils.slideInAfterDelay
import com.zalretro.common.util.toLatLng
import com.zalretro.common.util.toPx
import com.zalretro.passenger.ride.events.RideEvents.GeopointReceived
import com.zalretro.passenger.ride.events.RideEvents.OpenChanged
import com.zalretro.passenger.ride.events.RideEvents.PplMarkerSelected
import com.zalretro.passenger.ride.events.RideEvents.Refreshed
import com.zalretro.passenger.ride.events.RideEvents.StateChanged
import com.zalretro.passenger.ride.model.RideOption
import com.zalretro.passenger.ride.model.RideState
import com.zalretro.passenger.ui.dropdown.DropdownLayout
import com.zalretro.passenger.ui.dropdown.DropdownPopup
import com.zalretro.passenger.ui.view.dropdown.DropdownItemView
import com.zalretro.passenger.ui.view.imageview.UrlImageView
import com.zalretro.passenger.util.LayoutParamsHelper
import com.zalretro.passenger.util.animation.AppConfig
import com.zalretro.passenger.util.zoom.ZoomCalculator
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R

/**
 * Fragment to book a ride using PPL
 */
class PplBookTopFragment : BaseGpsPinFragment() {

    companion object

    /**
     * Set from the ZOOM_TO_PPL argument; notifyDelegatesReady reads it once to frame the markers,
     * then clears it so later ready calls leave the camera alone.
     */
    private var zoomToPpl = true

    /**
     * Bounds of the first border polygon, or null when it has no points; with null, isInBorders is
     * false for every point. The lazy delegates use no locking, so they are meant to be read on
     * one thread.
     */
    private val borders: LatLngBounds? by lazy(LazyThreadSafetyMode.NONE) { computeBorders(rideSelection.ppl?.borders?.getFirstPolygonBorders().orEmpty()) }

    /**
     * Group names keyed by index. An empty array when there is no PPL.
     */
    private val groupList: SparseArray<String> by lazy(LazyThreadSafetyMode.NONE) { rideSelection.ppl?.getGroupsList() ?: SparseArray<String>() }

    private val placeList: List<PointMarker> by lazy(LazyThreadSafetyMode.NONE) { rideSelection.ppl?.getPPLMarkerList().orEmpty() }

    /**
     * Guards the header animations: hideHeader runs only from VISIBLE and showHeader only from
     * HIDED, so repeated calls do not stack animations.
     */
    private var panelState: PanelState = PanelState.VISIBLE

    /**
     * Adapter built by setupPopupAdapter and consumed later by showPopup once the header has
     * finished hiding.
     */
    private var listAdapter: DropdownLayout<String>? = null

    /**
     * Non-null only while a popup exists; the dismiss listener resets it to null, and
     * toggleDropdown uses that to choose between opening and dismissing.
     */
    private var popupWindow: DropdownPopup? = null

    private var headerImage: UrlImageView? = null

    internal var placeDropdown: DropdownItemView? = null

    internal var groupDropdown: DropdownItemView? = null

    /**
     * True when there are zero or one groups, so the group dropdown is kept hidden and its
     * slide-in is skipped.
     */
    private var groupSingleItem: Boolean = false

    /**
     * True when the current group has at most one usable place, or none; showHeader then leaves
     * the place dropdown alone.
     */
    private var placeSingleItem: Boolean = false

    private var description: TextView? = null

    private var titleWrapper: View? = null

    internal var headerWrapper: View? = null

    private var titleText: TextView? = null

    private var closeButton: View? = null

    override val title: String
        get() = ""

    override fun getSlideDirection(): SlideDirection = SlideDirection.TOP

    override fun isEventBusEnabled(): Boolean = true

    override fun shouldPinToBottom(): Boolean = true

    override val layoutId: Int get() = R.layout.fragment_ppl_book_top

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        // Only whether the key is present matters; its value is ignored.
        zoomToPpl = arguments?.containsKey("ZOOM_TO_PPL") == true

        //views
        titleWrapper = rootView.findViewById<View>(R.id.fragment_ppl_book_top_title_wrapper)
        headerWrapper = rootView.findViewById<View>(R.id.fragment_ppl_book_top_header_wrapper)
        titleText = findTextView(R.id.fragment_ppl_book_top_title)
        headerImage = rootView.findViewById<View>(R.id.fragment_ppl_book_top_header_image) as? UrlImageView
        description = findTextView(R.id.fragment_ppl_book_top_description)
        // The dropdown references are taken before the saved state is restored, because
        // selectGroup and selectPlaceIndex write into these views.
        groupDropdown = (rootView.findViewById<View>(R.id.fragment_ppl_book_top_group) as? DropdownItemView)!!
        placeDropdown = (rootView.findViewById<View>(R.id.fragment_ppl_book_top_place) as? DropdownItemView)!!
        closeButton = rootView.findViewById<View>(R.id.fragment_ppl_close_button)

        // Group must be restored before place, since selectPlaceIndex reads the group name that
        // selectGroup has just written into groupDropdown.
        if (savedInstanceState != null) {
            selectGroup(savedInstanceState.getInt("KEY_GROUP"))
            selectPlaceIndex(savedInstanceState.getInt("KEY_PLACE"))
        }

        // A PPL pickup gets a close button that clears the selection, keeping the dropoff, and
        // returns to the address state without reverse geocoding; the title is hidden in this
        // case.
        if (rideSelection.getPickup().isFromPPL()) {
            closeButton?.apply {
                setOnClickListener { _ ->
                    rideSelection.clearExceptDropoff()
                    EventBus.getDefault().post(StateChanged(RideState.ADDRESS, mapView?.center, RideOption.SKIP_REV_GEOCODE))
                }
                visibility = View.VISIBLE
            }

            titleWrapper?.visibility = View.GONE
        }
    }

    override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()
        // alternative title
        headerWrapper?.setOnClickListener { _ ->
            refreshTitle()
        }

        // dropdown group
        groupDropdown?.setOnClickListener { v ->
            toggleDropdown(v as DropdownItemView, groupList, groupListener)
        }

        // dropdown place
        placeDropdown?.setOnClickListener { v ->
            toggleDropdown(v as DropdownItemView, buildGroupList(groupName), placeListener)
        }

        // The place dropdown lists titles for the current group, so its items are built at click
        // time rather than once.
        if (rideSelection.ppl != null && placeList.isNotEmpty()) {
            var place: PointMarker? = null

            // When several markers are flagged as nearest, the last one wins.
            if (zoomToPpl) {
                val boundsBuilder = LatLngBounds.Builder()

                for (pointMarker in placeList) {
                    if (pointMarker.destination?.isNearest == true) {
                        place = pointMarker
                    }
                    // Every marker goes into the bounds, so the zoom covers all places even when
                    // the camera centres on the nearest one.
                    boundsBuilder.include(pointMarker.destination?.point.toLatLng())
                }

                mapView?.apply {
                    // With a nearest marker, the camera centres on it at the zoom that
                    // ZoomCalculator derives for the bounds and the map view's measured size.
                    // Without one, it fits all bounds with a 20.toPx() padding.
                    if (place != null) {
                        val bounds = boundsBuilder.build()
                        val zoomLevel = ZoomCalculator.getZoomLevel(bounds, measuredWidth, measuredHeight)
                        map?.animateCamera(CameraUpdateFactory.newLatLngZoom(place?.destination?.point.toLatLng(), zoomLevel))
                    } else {
                        map?.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 20.toPx()))
                    }
                }
            }

            // refresh content once the map is ready
            mapView?.getMapAsync {
                // Content is filled only after the map is ready, which is why refreshContent
                // checks isAdded.
                refreshContent()
            }
        } else {
            // there is no place list
            moveToCenter()
        }

        zoomToPpl = false
    }

    override fun onResume() {
        super.onResume()
        updateDescriptionVisibility()
        // Any touch-down on the map hides the title. The lambda is removed in onPause so the map
        // does not call into a paused fragment.
        mapView?.onDownLambda = {
            refreshTitle()
        }
    }

    override fun onPause() {
        super.onPause()
        mapView?.onDownLambda = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Tags fall back to 0 when unset, so a restore then selects the first group and place.
        outState.putInt("KEY_GROUP", groupTag)
        outState.putInt("KEY_PLACE", placeTag)
    }

    override fun onMapStop() {
        super.onMapStop()
        // Each time the map stops, the marker nearest to the map centre is selected; a centre
        // outside the borders leaves the PPL flow.
        selectNearestPpl(mapView?.center)
    }

    /**
     * These onEvent methods follow the greenrobot EventBus subscriber convention and are enabled
     * through isEventBusEnabled.
     */
    fun onEvent(e: Refreshed) = refreshTitle()

    fun onEvent(e: StateChanged) = refreshTitle()

    fun onEvent(e: GeopointReceived) {
        selectNearestPpl(e.geopoint)
    }

    /**
     * Show or hide dropdown
     *
     * @param dropdownItemView View
     * @param items            SparseArray
     * @param listener         DropdownPopup.DropdownListener
     */
    private fun toggleDropdown(dropdownItemView: DropdownItemView, items: SparseArray<String>, listener: DropdownPopup.DropdownListener?) {
        // Opening: dropdown clicks are disabled for the length of the animation so a second tap
        // cannot start another popup. The adapter is built now, and the popup is shown only from
        // the header-hide callback.
        if (popupWindow == null) {
            setDropdownsClickable(false)
            refreshTitle()

            setupPopupAdapter(dropdownItemView, items)
            // hide header & show popup when onEnd
            hideHeader({ showPopup(dropdownItemView, listener) }, dropdownItemView)
        } else {
            // Closing goes through the dismiss listener, which clears popupWindow and asks the
            // listener to bring the header back.
            popupWindow?.dismiss()
        }
    }

    /**
     * Setup the list shown in the DropdownPopup
     *
     * @param dropdownItemView View
     * @param items            SparseArray
     */
    private fun setupPopupAdapter(dropdownItemView: DropdownItemView, items: SparseArray<String>) {
        // create a listAdapter
        listAdapter = DropdownLayout<String>(activity).apply {
            setItems(items)

            // The dropdown's tag holds the selected index; -1 marks no selection when the tag is
            // missing or is not an Int.
            val selectedIndex = (dropdownItemView.tag as? Int) ?: -1
            selectedItem = selectedIndex
        }
    }

    /**
     * Show the dropdown
     *
     * @param anchor Anchor of the PopupWindow
     * @param listener DropdownPopup.DropdownListener
     */
    private fun showPopup(anchor: View, listener: DropdownPopup.DropdownListener?) {
        // Nothing can be shown unless setupPopupAdapter ran first.
        val adapter = listAdapter ?: return

        adapter.apply {
            // Items are sized from the anchor dropdown so the list rows match it.
            setItemSize(anchor)
            layoutItems()
        }

        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        } else {
            // The popup is created only once per opening; the instance is stored in popupWindow
            // from inside apply so the dismiss listener below can clear it.
            if (popupWindow == null) {
                DropdownPopup(adapter, LayoutParamsHelper.matchParent).apply {
                    // On KITKAT and newer, 0 disables the window animation; older versions use
                    // R.style.PopupAnimation.
                    animationStyle = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 0 else R.style.PopupAnimation
                    isOutsideTouchable = true
                    isClippingEnabled = true
                    isFocusable = true
                    // A background drawable is set together with isOutsideTouchable so that
                    // touches outside the popup dismiss it.
                    setBackgroundDrawable(BitmapDrawable())
                    inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
                    softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
                    this.listener = listener
                    // set external variable
                    popupWindow = this
                }
            }

            popupWindow?.apply {
                setOnDismissListener {
                    // Clearing the reference first lets the next toggleDropdown open a new popup.
                    popupWindow = null
                    // notify the listener of the dismissed popup
                    this.listener?.onDismiss()
                }
                // sets the need for the Popup to be shown.
                showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0)
                // set expanded item position
                expandItems()
            }
        }
    }

    /**
     * Hide the title wrapper when it is visible
     */
    private fun refreshTitle() {
        val wrapper = titleWrapper
        if (wrapper != null && wrapper.visibility == View.VISIBLE) {
            // Only a visible wrapper is hidden, so repeated calls from touches and events have no
            // further effect.
            AppConfig.hide(wrapper)
        }
    }

    /**
     * Show header
     */
    private fun showHeader(view: View?) {
        // view is the dropdown whose popup has just closed; it decides which of the two dropdowns
        // returns and which slides back in.
        if (panelState == PanelState.HIDED && view != null) {
            panelState = PanelState.VISIBLE
            setDropdownsClickable(true)
            headerWrapper?.visibility = View.VISIBLE

            headerWrapper?.animate()?.translationY(0f)?.start()

            // Closing the group popup slides the place dropdown back in after AppConfig.slideDelay
            // unless that list has a single item or none.
            if (view == groupDropdown) {
                updateGroupClickable()
                AppConfig.setBackground(groupDropdown, R.drawable.background_color_white_90)
                if (!placeSingleItem) {
                    placeDropdown?.let { cancelAnimation(it) }
                    placeDropdown?.let { slideInAfterDelay(it, AppConfig.slideDelay) }
                }
            } else {
                updatePlaceClickable()
                AppConfig.setBackground(placeDropdown, R.drawable.background_color_white_90)
                // Closing the place popup slides the group dropdown back in, or keeps it GONE when
                // there is a single group or none.
                if (!groupSingleItem) {
                    updateGroupClickable()
                    groupDropdown?.let { slideInAfterDelay(it, AppConfig.slideDelay) }
                } else {
                    groupDropdown?.visibility = View.GONE
                }
            }

            // Tells other listeners that the dropdown panel is closed again, matching the
            // OpenChanged(true) posted from hideHeader.
            EventBus.getDefault().post(OpenChanged(false))
        }
    }

    /**
     * Any running animation on the group dropdown is cancelled, unless it is hidden as a single
     * item.
     */
    private fun updateGroupClickable() {
        if (!groupSingleItem) {
            groupDropdown?.let { cancelAnimation(it) }
        }
    }

    private fun updatePlaceClickable() {
        if (!placeSingleItem) {
            placeDropdown?.let { cancelAnimation(it) }
        }
    }

    /**
     * Hide header
     *
     * @param onEnd            Called once the header is hidden
     * @param dropdownItemView Selected dropdown
     */
    private fun hideHeader(onEnd: () -> Unit, dropdownItemView: View) {
        // The selected dropdown is brought to front and the other one is shifted by its height, so
        // that the two overlap while the header slides away.
        if (panelState == PanelState.VISIBLE) {
            panelState = PanelState.HIDED
            dropdownItemView.bringToFront()

            if (dropdownItemView == groupDropdown) {
                placeDropdown?.apply { moveUpBy(groupDropdown?.height ?: 0) }
                AppConfig.setBackground(groupDropdown, R.drawable.background_color_white)
            } else {
                groupDropdown?.apply { moveDownBy(placeDropdown?.height ?: 0) }
                AppConfig.setBackground(placeDropdown, R.drawable.background_color_white)
            }

            // Other listeners learn that a dropdown is open before the header animation starts.
            EventBus.getDefault().post(OpenChanged(true))

            headerWrapper?.apply {
                // The header moves up by its own height. onEnd, which shows the popup, is handed
                // to DropdownHideListener with the header and the fragment.
                animate().translationY(-height.toFloat())
                        .setListener(DropdownHideListener(this, this@PplBookTopFragment, onEnd))
                        .start()
            }
        }
    }

    /**
     * Update UI elements with new PPL
     */
    private fun refreshContent() {
        // This runs from the async map callback, so it does nothing once the fragment is detached.
        if (isAdded) {
            val ppl = rideSelection.ppl
            titleText?.text = ppl?.greeting
            headerImage?.setScaleType(ImageView.ScaleType.CENTER_CROP)
            headerImage?.setUrl(ppl?.picture)

            // A pickup already chosen from the PPL wins over the marker flagged as nearest. When
            // there is neither, the first group is selected.
            if (rideSelection.getPickup().isFromPPL()) {
                selectNearestPpl(rideSelection.getPickup().location)
            } else {
                val nearestPPL = ppl?.getNearestPPLMarker()

                if (nearestPPL != null) {
                    applyPplMarker(nearestPPL)
                } else {
                    // select the first group only (not the sub-location)
                    selectGroupByName(findPlaceName(groupName))
                }
            }
        }
    }

    /**
     * Get place name
     *
     * @param primary String
     * @param secondary Nullable String
     * @return String
     */
    private fun findPlaceName(primary: String, secondary: String? = null): String {
        // Result for the example groups {0: "Terminal 1", 1: "Terminal 2, Gate A"}: primary
        // "Terminal 2" with secondary "Gate A" is not found alone, so "Terminal 2, Gate A" is
        // returned. A blank primary, or no match, returns the entry at key 0.
        val defaulted = groupList.get(0)

        if (primary.isNotBlank()) {
            if (indexOfValue(groupList, primary) > -1) {
                return primary
            }

            if (!secondary.isNullOrBlank()) {
                val selectedGroup = "$primary, $secondary"

                if (indexOfValue(groupList, selectedGroup) > -1) {
                    return selectedGroup
                }
            }
        }

        return defaulted
    }

    /**
     * Apply PointMarker destination
     *
     * @param place PointMarker
     */
    private fun applyPplMarker(place: PointMarker) {
        // Passing false stops selectGroupByName from resetting the place to the group's first
        // item; the place for this marker is set explicitly just after.
        val group = place.destination?.group.orEmpty()
        val selectedGroup = findPlaceName(group, place.destination?.place?.title)
        selectGroupByName(selectedGroup,false)
        updatePlaceSelection(place, getPplMarkersByGroup(selectedGroup))
    }

    /**
     * Select group at index
     *
     * @param tag Tag index
     */
    private fun selectGroup(tag: Int) {
        // select the group at the Tag index
        var originTag = tag
        // An index past the end falls back to 0. For example, a tag of 5 with three groups selects
        // group 0.
        val selectedGroup = if (groupList.size() <= originTag) 0 else originTag
        selectGroupByName(groupList[selectedGroup])
    }

    /**
     * Select group by name and set [DropdownItemView] group data
     *
     * @param name              String
     * @param updatePlaceList   Boolean
     */
    private fun selectGroupByName(name: String, updatePlaceList: Boolean = true) {
        when {
            // The group's index in groupList goes into the tag, which is later saved and restored.
            name.isNotBlank() -> {
                groupDropdown?.apply {
                    setText(name)
                    tag = indexOfValue(groupList, name)
                }

                // Zero or one group means there is nothing to choose, so the dropdown is hidden.
                groupSingleItem = when (groupList.size()) {
                    in 0..1 -> true
                    else -> false
                }

                when {
                    !groupSingleItem -> {
                        // The dropdown is made visible only when it is not already visible.
                        if (groupDropdown?.takeIf { isVisible(it) } == null) {
                            groupDropdown?.apply {
                                alpha = 1f
                                visibility = View.VISIBLE
                            }
                        }
                    }
                    groupSingleItem -> groupDropdown?.visibility = View.GONE
                }
            }
            else -> {
                // A blank name clears the dropdown and marks groups as a single item, so
                // showHeader does not slide it back in.
                groupDropdown?.apply {
                    setText("")
                    tag = 0
                    animateToggle(this)
                }

                groupSingleItem = true
            }
        }

        // By default, changing the group selects the first place of that group.
        if (updatePlaceList) {
            updatePlaceList(name)
        }
    }

    /**
     * Set [DropdownItemView] place data
     *
     * @param group
     */
    private fun updatePlaceList(group: String) {
        val placeList = getPplMarkersByGroup(group)
        // SparseArray indexing reads by key, so key 0 is taken as the first place.
        updatePlaceSelection(if (placeList.size() > 0) placeList[0] else null, placeList)
    }

    /**
     * Select place at index
     *
     * @param position Selected tag
     */
    private fun selectPlaceIndex(position: Int) {
        val placeList = getPplMarkersByGroup(groupName)
        // A saved or clicked position is used when it is below the list size, otherwise key 0;
        // with an empty list, null clears the place dropdown.
        updatePlaceSelection(if (placeList.size() > position)
            placeList[position]
        else if (placeList.size() > 0)
            placeList[0]
        else
            null, placeList)
    }

    private fun updatePlaceSelection(place: PointMarker?, placeList: SparseArray<PointMarker>) {
        // A place counts only when its destination has a non-blank address; anything else clears
        // the description and the place dropdown.
        if (place != null && !place.destination?.address.isNullOrBlank()) {
            updateDescription(place.destination?.place)

            placeDropdown?.apply {
                setText(place.destination?.place?.title.orEmpty())
                tag = indexOfValue(placeList, place)
            }

            placeSingleItem = false
            when {
                // A single place has nothing to choose, so the dropdown is toggled and marked
                // single. When there are more places and the dropdown is hidden, it is animated
                // in.
                placeList.size() == 1 -> {
                    placeDropdown?.let { animateToggle(it) }
                    placeSingleItem = true
                }
                placeDropdown?.takeUnless { isVisible(it) } != null -> {
                    placeDropdown?.let { animateIn(it) }
                    placeSingleItem = false
                }
            }

            // send place event
            postPplMarkerSelected(place)
        } else {
            updateDescription(null)
            placeDropdown?.apply {
                setText("")
                tag = 0
                animateToggle(this)
            }

            placeSingleItem = true
        }
    }

    /**
     * @param place PlaceInfo
     */
    private fun updateDescription(place: PlaceInfo?) {
        when {
            // Non-blank instructions are shown, with a fade-in only if the description is hidden;
            // otherwise a visible description fades out.
            !place?.instructions.isNullOrBlank() -> {
                description?.text = place?.instructions

                if (description?.takeUnless { isVisible(it) } != null) {
                    AppConfig.fadeIn(description)
                }
            }
            description?.takeIf { isVisible(it) } != null -> AppConfig.fadeOut(description)
        }
    }

    /**
     * Tagged group name
     *
     * @return String Group name
     */
    private val groupName: String
        get() = groupDropdown?.text?.toString().orEmpty()

    /**
     * Tagged group index
     *
     * @return Int Selected group tag
     */
    private val groupTag: Int
        get() = (groupDropdown?.tag as? Int) ?: 0

    /**
     * Tagged place index
     *
     * @return Int Selected place tag
     */
    private val placeTag: Int
        get() = (placeDropdown?.tag as? Int) ?: 0

    /**
     * @param name Group name
     *
     * @return SparseArray that represents the place list
     */
    private fun getPplMarkersByGroup(name: String): SparseArray<PointMarker> {
        // A combined name such as "Terminal 2, Gate A" with no markers of its own falls back to
        // the markers of the part before the first comma, here "Terminal 2". A missing PPL or null
        // result yields an empty array.
        val placeList = rideSelection.ppl?.getPPLMarkersByGroup(name)

        return when {
            placeList != null && placeList.size() == 0 && name.contains(',') -> {
                // get the group related markers
                rideSelection.ppl?.let { ppl ->
                    val separatorIndexOf = name.indexOf(',')
                    val group = name.substring(0, separatorIndexOf)
                    ppl.getPPLMarkersByGroup(group)
                }
            }
            else -> placeList
        } ?: SparseArray<PointMarker>()
    }

    /**
     * @param groupName
     * @return SparseArray
     */
    private fun buildGroupList(groupName: String): SparseArray<String> {
        // Builds the place titles of a group, keeping the marker keys so popup positions line up
        // with getPplMarkersByGroup.
        val titles = SparseArray<String>()
        getPplMarkersByGroup(groupName).let { places ->
            for (i in 0 until places.size()) {
                titles.put(places.keyAt(i), places.valueAt(i).destination?.place?.title)
            }
        }

        return titles
    }

    /**
     * @param place PointMarker
     */
    private fun postPplMarkerSelected(place: PointMarker) {
        // While the dropdown panel is hidden, the event is posted as an EventPostAction after
        // AppConfig.hideDelay instead of at once.
        if (panelState == PanelState.VISIBLE) {
            EventBus.getDefault().post(PplMarkerSelected(place))
        } else {
            MainThreadHelper.postDelayed(AppConfig.hideDelay, EventPostAction(place))
        }
    }

    /**
     * Get the closest PPL Marker position related to the PPL
     *
     * @param geopoint LatLng
     */
    private fun selectNearestPpl(geopoint: LatLng?) {
        // A null point is ignored. A point outside the borders, or one where findNearestPlace
        // finds no place, drops the PPL selection through moveToCenter.
        if (geopoint != null) {
            if (isInBorders(geopoint)) {
                findNearestPlace(geopoint, placeList)?.let {
                    applyPplMarker(it)
                    return
                }
            }

            moveToCenter()
        }
    }

    /**
     * Move to center on map
     */
    private fun moveToCenter() {
        // Clears the ride selection except the dropoff and switches to the ADDRESS state at the
        // current map centre.
        rideSelection.clearExceptDropoff()
        EventBus.getDefault().post(StateChanged(RideState.ADDRESS, mapView?.center))
    }

    /**
     * @param location LatLng
     */
    private fun isInBorders(location: LatLng): Boolean = borders?.contains(location) == true

    private fun computeBorders(values: List<LatLng>): LatLngBounds? {
        val boundsBuilder = LatLngBounds.Builder()

        for (point in values) {
            boundsBuilder.include(point)
        }

        // LatLngBounds.Builder.build throws when no point was included, so an empty list returns
        // null instead.
        return if (values.isNotEmpty()) boundsBuilder.build() else null
    }

    /**
     * Disabled while a popup opens and enabled again in showHeader.
     */
    private fun setDropdownsClickable(clickable: Boolean) {
        groupDropdown?.isClickable = clickable
        placeDropdown?.isClickable = clickable
    }

    /**
     * Hide the PPL text description
     */
    private fun updateDescriptionVisibility() {
        // Example with dimens 40, 120 and 200: layoutHeight is 200 + 120 + 40 = 360; a 380 px
        // screen leaves 20, which is at most 40, so the title wrapper is hidden. A missing view
        // counts as height 0 and also hides it.
        val descriptionHeight = getDimen(R.dimen.ppl_fragment_top_description)
        val imageHeight = getDimen(R.dimen.ppl_fragment_top_image_height) + descriptionHeight
        val layoutHeight = getDimen(R.dimen.ppl_fragment_top_height) + imageHeight
        val screenHeight = activityFragment?.view?.height ?: 0

        if (screenHeight - layoutHeight <= descriptionHeight) {
            titleWrapper?.visibility = View.GONE
        }
    }

    /**
     * [DropdownPopup.DropdownListener] listener for the group dropdown
     */
    private val groupListener = object : DropdownPopup.DropdownListener {
        /**
         * Callback triggered when clicking on an item to update its tag
         *
         * @param position Int
         */
        override fun onSelect(position: Int) {
            // selectGroup already refreshes the place list to the group's first item; the list is
            // then rebuilt from the name now shown in the dropdown.
            selectGroup(position)

            // refresh sub list
            updatePlaceList(groupName)
        }

        /**
         * Callback triggered when closing the dialog
         */
        override fun onDismiss() {
            // The header is restored once the group popup closes.
            showHeader(groupDropdown)
        }
    }

    /**
     * [DropdownPopup.DropdownListener] listener for the place dropdown
     */
    private val placeListener = object : DropdownPopup.DropdownListener {

        /**
         * Callback triggered when clicking on an item to update its tag
         *
         * @param position Int
         */
        override fun onSelect(position: Int) {
            // The position is a key into the current group's markers.
            selectPlaceIndex(position)
        }

        /**
         * Callback triggered when closing the dialog
         */
        override fun onDismiss() {
            // The header is restored once the place popup closes, with the group dropdown brought
            // back.
            showHeader(placeDropdown)
        }
    }

    /**
     * Visibility state of the header panel
     */
    private enum class PanelState {
        /**
         * HIDED means the header has slid up and a dropdown popup is being opened or is open.
         */
        VISIBLE, HIDED
    }
}
