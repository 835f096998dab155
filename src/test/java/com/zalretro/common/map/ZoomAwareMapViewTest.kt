/*
 * Checks, under Robolectric, that ZoomAwareMapView opens a map on a device set up with Google Play
 * services and that the map takes markers, polylines and camera moves. The device is installed
 * first, then the view is put in an activity, created, and asked for its map. The map arrives
 * through getMapAsync only once the main looper runs, and every call after that is read back from
 * the map or from the view's own map.
 */
package com.zalretro.common.map

import android.app.Activity
import android.graphics.Point
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import splyt.host.GooglePlayDevice

/** On a device with Google APIs the map opens, calls back and takes markers, polylines and camera moves. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ZoomAwareMapViewTest {

    @Test
    fun mapCallsBackAndTakesMarkersPolylinesAndCameraMoves() {
        GooglePlayDevice.install(RuntimeEnvironment.getApplication())
        // Play services must report SUCCESS for this application before the view is built; the
        // test stops here otherwise.
        assertEquals(ConnectionResult.SUCCESS,
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(RuntimeEnvironment.getApplication()))

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val mapView = ZoomAwareMapView(activity)
        activity.setContentView(mapView)
        mapView.onCreate(null)
        var ready: GoogleMap? = null
        mapView.getMapAsync { ready = it }
        // The getMapAsync callback is delivered on the main looper, so idling it is what sets
        // ready; the !! below fails the test if no map came.
        shadowOf(Looper.getMainLooper()).idle()
        val map = ready!!

        val paris = LatLng(48.8566, 2.3522)
        val marker = map.addMarker(MarkerOptions().position(paris))
        assertEquals(paris, marker.position)
        marker.position = LatLng(48.86, 2.34)
        assertEquals(LatLng(48.86, 2.34), marker.position)
        val line = map.addPolyline(PolylineOptions().add(paris, LatLng(48.86, 2.34)))
        assertEquals(listOf(paris, LatLng(48.86, 2.34)), line.points)

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(paris, 15f))
        assertEquals(15f, map.cameraPosition.zoom)
        // The view's own map shows the same camera as the map handed to the callback.
        assertEquals(map.cameraPosition, mapView.map!!.cameraPosition)
        // The middle pixel of the view projects back to the camera target within 1e-4 degrees, so
        // the camera move is centred on the view.
        val centre = map.projection.fromScreenLocation(Point(mapView.width / 2, mapView.height / 2))
        assertEquals(paris.latitude, centre.latitude, 1e-4)
        assertEquals(paris.longitude, centre.longitude, 1e-4)
    }
}
