package com.zalretro.common.marker

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.zalretro.common.map.ZoomAwareMapView
import com.zalretro.common.util.ViewUtils

/**
 * A marker controller that is responsible for driving all marker behavior.
 */
class MarkerManager<T : MarkerManager.MarkerItem>(private val mapView: ZoomAwareMapView) {

    enum class MarkerState {
        UNSELECTED,
        SELECTED,
    }

    /**
     * Our MarkerItem interface provides the necessary components to
     * support both a MarkerAnimator and Polyline marker animations.
     */
    interface MarkerItem {
        fun getMarkerId(): String
        fun getMarkerBaseRotation(): Float
        fun getState(): MarkerState
        fun setState(state: MarkerState)
        fun createMarker(): MarkerOptions
        fun updateMarker(marker: MarkerEntry)
    }

    /**
     * Items waiting for the map to create their marker, and the markers already created,
     * both keyed by marker ID.
     */
    private val pendingItems = HashMap<String, T>()
    private val markers: HashMap<String, MarkerEntry> = HashMap<String, MarkerEntry>()
    var pathListener: PathListener? = null

    /**
     * Schedule a request to create a Marker once the map is available. Nothing new is
     * scheduled if a request for this marker ID is already pending.
     */
    private fun scheduleCreate(markerData: T) {
        val markerId: String = markerData.getMarkerId()
        // put always stores the newest item. Only the first pending request schedules a map
        // callback, and that callback creates from the newest item.
        if (pendingItems.put(markerId, markerData) == null) {
            mapView.getMapAsync {
                createMarker2(map = it, id = markerId)
            }
        }
    }

    /**
     * Create a brand new Marker instance with the animations determined by the
     * markerData provided. This operation will continue only if the item is still pending
     * and no marker exists yet for the given ID.
     */
    private fun createMarker2(map: GoogleMap, id: String) {
        // Removing the item makes repeated callbacks for the same ID do nothing. Clearing
        // pendingItems cancels creations that are still waiting.
        val markerItem = pendingItems.remove(id)
        if (markerItem != null && !markers.containsKey(id)) {
            val markerOptions = markerItem.createMarker()
            // An item without a position gets no marker, and its pending entry is already gone.
            markerOptions.position?.let {
                map.addMarker(markerOptions)?.let {
                    // The animator type is fixed when the marker is created. Setting pathListener
                    // later does not affect existing markers.
                    val animator = createAnimator(markerItem, it)
                    MarkerEntry(it, animator).also { entry ->
                        markerItem.updateMarker(entry)
                        markers[id] = entry
                    }
                }
            }
        }
    }

    private fun createAnimator(markerItem: T, marker: Marker): BaseMarkerAnimator {
        pathListener?.let {
            return PolylineMarkerAnimator(it, markerItem, marker)
        }
        return MarkerAnimator(markerItem, marker)
    }

    /**
     * Add a new marker item to the MarkerManager. If a MarkerEntry already exists, we
     * will request an update to the MarkerEntry rather than creating a new instance.
     */
    fun addOrUpdate(item: T) {
        markers[item.getMarkerId()]?.let {
            item.updateMarker(it)
        } ?: run {
            scheduleCreate(item)
        }
    }

    /**
     * Provide a way to access the MarkerEntry by the given MarkerItem previously provided.
     * If this item has already had an addOrUpdate request completed, we will have an
     * accessible marker entry mapped to the marker ID.
     */
    fun getAnimator(item: T?): MarkerEntry? {
        return markers[item?.getMarkerId()]
    }

    /**
     * Replace all of the current markers with the marker items provided.
     * The following actions occur:
     * - Clear all pending marker additions.
     * - Update all current markers who contain an ID (markerId) that exist in the items marker ID.
     * - All marker entries without an matching markerId will be removed.
     * - Submit any pending add requests for any marker creations.
     */
    fun setItems(items: List<T>) {
        pendingItems.clear()

        // associateBy keeps the last item when IDs repeat.
        val updatedIds: Map<String, T> = items.filterNotNull().associateBy { it.getMarkerId() }

        val updatedMarkerData = HashMap<String, MarkerEntry>()
        markers.forEach { (key, value) ->
            // Markers still available should be updated with new data.
            if (updatedIds.containsKey(key)) {
                updatedIds[key]?.updateMarker(value)
                updatedMarkerData[key] = value
            } else {
                // This marker should be removed.
                value.remove()
            }
        }

        markers.clear()
        markers.putAll(updatedMarkerData)
        pendingItems.clear()

        // Items that already have a marker are scheduled too. Their callback does nothing because
        // markers already contains the ID.
        updatedIds.values.forEach {
            scheduleCreate(it)
        }
    }

    /**
     * Clear all markers on the map. Each marker is removed and its animation cancelled,
     * then all markers and pending markers are dropped.
     */
    fun clear() {
        markers.forEach { (_, marker) ->
            marker.remove()
        }
        markers.clear()
        pendingItems.clear()
    }

    /**
     * An easy lookup for the positions of all MarkerEntry instances.
     */
    fun getAllPositions(): List<LatLng> {
        return markers.values.map {
            it.marker.position
        }
    }

    /**
     * Given a position, we will scan all of the currently available markers for the marker
     * nearest to the given position. Distance here, is simply measured by comparing the
     * straight-line distance of two points. This will update the state of the old marker
     * to UNSELECTED and the newly selected marker to SELECTED.
     */
    fun selectNearest(from: LatLng) {
        // Starting at Float.MAX_VALUE makes the first marker with a position the nearest.
        var nearestDistance: Float = Float.MAX_VALUE
        var nearestMarker: MarkerEntry? = null
        var selectedMarker: MarkerEntry? = null

        markers.values.forEach { entry ->
            entry.marker.position?.let {
                val distance = ViewUtils.distanceMeters(from, it)
                // The state is read from the item the animator was created with. If several are
                // selected, the last one seen wins.
                if (entry.animator.item?.getState() == MarkerState.SELECTED) {
                    selectedMarker = entry
                }

                // A strict comparison keeps the first marker found on ties, in HashMap iteration
                // order.
                if (nearestDistance > distance) {
                    nearestMarker = entry
                    nearestDistance = distance
                }
            }
        }

        nearestMarker?.let { nearest ->
            if (nearest != selectedMarker) {
                selectedMarker?.let { selected ->
                    val item = selected.animator.item
                    item?.let {
                        it.setState(MarkerState.UNSELECTED)
                        it.updateMarker(selected)
                    }
                }

                val item = nearest.animator.item
                item?.let {
                    it.setState(MarkerState.SELECTED)
                    it.updateMarker(nearest)
                }
            }
        }
    }

    /**
     * Maintain a reference of a given animator to help simplify and orchestrate
     * all Marker change behavior.
     */
    class MarkerEntry(val marker: Marker, val animator: MarkerAnimation) {
        /**
         * With MarkerAnimator, cancel() also makes the animator reject every later animateTo.
         */
        fun remove() {
            marker.remove()
            animator.cancel()
        }
    }
}
