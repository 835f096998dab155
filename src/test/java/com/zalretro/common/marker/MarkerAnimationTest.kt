/*
 * Tests WaypointQueue, which hands out values tied to locations, and MarkerAnimator, which moves a
 * Marker along a path. The animator test runs the main looper ten seconds ahead after each
 * animateTo call and then reads the marker's position. That marker is built on a proxy delegate
 * that keeps whatever is set on it, so no map is needed.
 */
package com.zalretro.common.marker

import android.os.Looper
import com.google.android.gms.internal.maps.zzt
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy
import java.time.Duration

/** The speed steps of a path and a marker animated along its points. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MarkerAnimationTest {

    @Test
    fun waypointQueueGivesEachValueUntilItsLocationIsReached() {
        val a = LatLng(48.85, 2.35)
        val b = LatLng(48.86, 2.35)
        val queue = WaypointQueue(12.0)
        // With no steps added, the queue gives the value it was created with, 12.
        assertEquals(12.0, queue.valueAt(a), 0.0)

        queue.addStep(0.0, a)
        queue.addStep(8.0, a)
        queue.addStep(10.0, b)
        // Asked at b, a, b and b in turn, the queue answers 8, 8, 10, and then 12, its starting
        // value, once the steps are used.
        assertEquals(8.0, queue.valueAt(b), 0.0)
        assertEquals(8.0, queue.valueAt(a), 0.0)
        assertEquals(10.0, queue.valueAt(b), 0.0)
        assertEquals(12.0, queue.valueAt(b), 0.0)
    }

    @Test
    fun markerFollowsThePathIgnoresOlderUpdatesAndJumpsToAFarPath() {
        val marker = fakeMarker(LatLng(48.850, 2.350))
        val animator = MarkerAnimator(null, marker)
        val path = listOf(LatLng(48.851, 2.350), LatLng(48.852, 2.350))

        animator.animateTo(path[0], 10L, false, 0.0, path, 2000L)
        idle()
        assertEquals(path[1], marker.position)

        // This call carries 5, lower than the 10 before it, and its path is ignored: the marker
        // stays at the end of the first path.
        animator.animateTo(path[0], 5L, false, 0.0, listOf(LatLng(48.9, 2.4)), 2000L)
        idle()
        assertEquals(path[1], marker.position)

        val farPath = listOf(LatLng(48.870, 2.300), LatLng(48.871, 2.300))
        // A later update, with true and 100.0, on a path far from the marker: the marker still
        // ends at that path's last point.
        animator.animateTo(farPath[0], 20L, true, 100.0, farPath, 2000L)
        idle()
        assertEquals(farPath[1], marker.position)
    }

    /**
     * Ten seconds covers every animation step posted within them, well past the 2000 passed to
     * animateTo.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

    /** A Marker whose map delegate just keeps the values set on it. */
    private fun fakeMarker(position: LatLng): Marker {
        // Values are keyed by the accessor name without its set or get prefix, so setPosition and
        // getPosition share the Position entry, seeded with the start point.
        val values = HashMap<String, Any?>()
        values["Position"] = position
        val delegate = Proxy.newProxyInstance(zzt::class.java.classLoader, arrayOf(zzt::class.java)) { _, method, args ->
            val name = method.name
            when {
                name.startsWith("set") -> { values[name.removePrefix("set")] = args[0]; null }
                // A getter with nothing stored returns 0f when it returns a primitive float, since
                // a null cannot be unboxed there; any other unset value is null.
                name.startsWith("get") -> values[name.removePrefix("get")] ?: if (method.returnType == java.lang.Float.TYPE) 0f else null
                else -> null
            }
        } as zzt
        // Marker calls go through the proxy, so marker.position reads back the last position the
        // animator set.
        return Marker(delegate)
    }
}
