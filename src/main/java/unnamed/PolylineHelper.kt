/*
 * Geometry helpers for lists of LatLng points, with every distance taken from
 * ViewUtils.distanceMeters. densify walks consecutive pairs and hands long gaps to
 * interpolateSegment, which returns evenly spaced points along the gap. nearestIndex is a linear
 * scan that isNear, isCoveredBy and averageSpeed all use to find where a point falls on a
 * polyline. The object keeps no state.
 */
package unnamed

import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.util.ViewUtils
import java.util.LinkedList

object PolylineHelper {
    // Inserts interpolated points wherever two consecutive points are further apart than stepMeters.
    fun densify(points: List<LatLng>, stepMeters: Double): LinkedList<LatLng> {
        val dense = LinkedList<LatLng>()
        var prev: LatLng? = null
        for (ll in points) {
            // The first point has no predecessor, so it is only appended.
            if (prev != null) {
                val seg: Double =
                    ViewUtils.distanceMeters(ll, prev).toDouble()
                if (seg > stepMeters) {
                    dense.addAll(interpolateSegment(prev, ll, seg, stepMeters))
                }
            }
            dense.addLast(ll)
            prev = ll
        }
        return dense
    }

    // Linear interpolation between first and second; the last generated point is second itself.
    fun interpolateSegment(
        first: LatLng,
        second: LatLng,
        segMeters: Double,
        stepMeters: Double
    ): List<LatLng> {
        val segment: MutableList<LatLng> = LinkedList<LatLng>()
        // Rounding sets the point count. For example, 250 m at a 100 m step gives round(2.5) = 3
        // points, each 83.3 m apart. From densify, seg exceeds step, so n is at least 1.
        val n = java.lang.Math.round(segMeters / stepMeters)
        val advanceMeters = segMeters / n
        var i = 1L
        while (i <= n) {
            // t works out to i/n, and min keeps rounding from pushing t past 1.
            val t: Double = java.lang.Math.min(1.0, i * advanceMeters / segMeters)
            val lat = first.latitude * (1.0 - t) + second.latitude * t
            val lng = first.longitude * (1.0 - t) + second.longitude * t
            segment.add(LatLng(lat, lng))
            i++
        }
        return segment
    }

    /**
     * Returns 0 for an empty list. On ties the earliest index wins, and an exact match stops the
     * scan.
     */
    fun nearestIndex(points: List<LatLng>, toPoint: LatLng): Int {
        var best = 0
        var bestD: Float? = null
        for (i in points.indices) {
            val d: Float = ViewUtils.distanceMeters(toPoint, points[i])
            if (bestD == null || d < bestD) {
                bestD = d
                best = i
                if (d == 0f) return i
            }
        }
        return best
    }

    // Samples about 20 points of child and checks each lies within coverageMeters of parent.
    fun isCoveredBy(
        parent: List<LatLng>,
        child: List<LatLng>,
        coverageMeters: Double
    ): Boolean {
        var allCovered = true
        val n: Int = child.size
        // With 100 points, jump is 5, so indices 0 to 95 are checked. Below 40 points, jump is 1
        // and every point is checked.
        val jump = Math.max(1f, (n / 20f)).toInt()
        var i = 0
        while (i < n) {
            if (!isNear(child[i], parent, coverageMeters)) {
                allCovered = false
                break
            }
            i = java.lang.Math.min(n, i + jump)
        }
        // An empty child is never reported as covered.
        return allCovered && n > 0
    }

    fun isNear(
        point: LatLng,
        points: List<LatLng>,
        withinMeters: Double
    ): Boolean {
        // points must be non-empty, because index 0 is read even when no match is found.
        return ViewUtils.distanceMeters(point, points[nearestIndex(points, point)])
            .toDouble() <= withinMeters
    }

    // Distance travelled along the polyline between the two points, divided by the elapsed time.
    fun averageSpeed(
        fromPoint: LatLng,
        prevT: Long,
        toPoint: LatLng,
        lastT: Long,
        polyline: List<LatLng>,
    ): Double {
        var sumMeters = 0.0

        val startIndex = nearestIndex(polyline, fromPoint)
        val endIndex = nearestIndex(polyline, toPoint)
        var i = startIndex
        // If endIndex precedes startIndex, the loop never runs and the sum stays 0.
        val stride = Math.max(1, (endIndex - startIndex) / 20)

        var lastPoint: LatLng? = null
        val dtS = (lastT - prevT).toDouble()
        // The result is meters per unit of the given timestamps.
        if (dtS <= 0) return 0.0
        while (i <= endIndex) {
            val next = polyline[i]
            if (lastPoint != null) {
                sumMeters += ViewUtils.distanceMeters(lastPoint, next)
            }
            lastPoint = next
            i = Math.min(endIndex + 1, i + stride)
        }
        return sumMeters / dtS
    }
}
