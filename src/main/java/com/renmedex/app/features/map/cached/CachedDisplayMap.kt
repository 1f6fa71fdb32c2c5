/*
 * Puts a GoogleMap that arrives later behind DisplayMap. setMap wires the map's marker, map-click
 * and camera-idle listeners into subjects, then publishes the map. Every map operation goes
 * through withMap, which runs at once when the map exists and otherwise waits for it. The search
 * marker and route polyline are kept so each new one replaces the last.
 */
package com.renmedex.app.features.map.cached

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.renmedex.app.features.map.DisplayMap
import com.renmedex.app.features.map.R
import com.renmedex.app.features.map.model.CameraUpdate
import com.renmedex.app.features.map.model.Insets
import com.renmedex.app.features.map.model.MarkerMapElement
import com.renmedex.model.PointLatLng
import com.renmedex.model.misc.LatLngBounds
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * DisplayMap over a GoogleMap that may not be ready yet: calls made before it arrives are kept
 * and run once it does. Markers tagged with a Runnable (groups) run it when clicked.
 */
class CachedDisplayMap : DisplayMap {
    /**
     * Holds the latest map, so withMap callers that subscribe after it arrived get it at once.
     */
    private val map = BehaviorSubject.create<GoogleMap>()
    private val markerClicks = PublishSubject.create<MarkerMapElement>()
    private val clicks = PublishSubject.create<Unit>()
    private val camera = PublishSubject.create<CameraUpdate.Position>()
    private var searchMarker: Marker? = null
    private var route: Polyline? = null

    override val onMarkerClicked: Observable<MarkerMapElement> = markerClicks
    override val mapClicks: Observable<Unit> = clicks
    override val cameraPosition: Observable<CameraUpdate.Position> = camera

    fun setMap(maps: Observable<GoogleMap>) {
        // Only the first map is wired; listeners are set before the map is published, so queued
        // actions never run on a map without them.
        maps.take(1).subscribe { m ->
            m.setOnMarkerClickListener {
                when (val tag = it.tag) {
                    is MarkerMapElement -> markerClicks.onNext(tag)
                    is Runnable -> tag.run()
                }
                // Returning true consumes the click, so the map's default marker behaviour does
                // not run.
                true
            }
            m.setOnMapClickListener { clicks.onNext(Unit) }
            m.setOnCameraIdleListener {
                val c = m.cameraPosition
                // Zoom is truncated to an Int, and animate is false because this reports where the
                // camera already is.
                camera.onNext(CameraUpdate.Position(PointLatLng(c.target.latitude, c.target.longitude), c.zoom.toInt(), false))
            }
            map.onNext(m)
        }
    }

    private fun withMap(action: (GoogleMap) -> Unit) {
        map.take(1).subscribe(action)
    }

    override fun moveCamera(update: CameraUpdate) = withMap {
        when (update) {
            is CameraUpdate.Position -> CameraUpdateFactory.newLatLngZoom(update.latLng.toLatLng(), update.zoom.toFloat())
                .let { u -> if (update.animate) it.animateCamera(u) else it.moveCamera(u) }
        }
    }

    /**
     * Reads the current map only: null until setMap has delivered one, rather than waiting.
     */
    override fun visibleRegion(): LatLngBounds? = map.value?.projection?.visibleRegion?.latLngBounds?.run {
        LatLngBounds(southwest.toPoint(), northeast.toPoint())
    }

    override fun applyInsets(insets: Insets) = withMap { it.setPadding(insets.left, insets.top, insets.right, insets.bottom) }

    override fun toggleMapLayers() = withMap {
        // Any type other than normal, satellite included, switches to normal.
        it.mapType = if (it.mapType == GoogleMap.MAP_TYPE_NORMAL) GoogleMap.MAP_TYPE_SATELLITE else GoogleMap.MAP_TYPE_NORMAL
    }

    override fun displaySearchedLocationMarker(position: PointLatLng) = withMap {
        // Removing the old marker first keeps at most one search marker on the map.
        searchMarker?.remove()
        searchMarker = if (position == PointLatLng.NOTHING) null else it.addMarker(
            MarkerOptions().position(position.toLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_search))
        )
    }

    override fun displayRoute(polylinePoints: List<String>?) = withMap {
        route?.remove()
        // The points of all steps join into one polyline; null leaves no route.
        route = polylinePoints?.let { p -> it.addPolyline(PolylineOptions().addAll(p.flatMap(::decode))) }
    }

    private fun PointLatLng.toLatLng() = LatLng(latitude, longitude)
    private fun LatLng.toPoint() = PointLatLng(latitude, longitude)

    /** Google's encoded polyline format: zig-zag varints of 1e-5 degree deltas. */
    private fun decode(s: String): List<LatLng> {
        var i = 0
        fun next(): Int {
            var r = 0
            var shift = 0
            var b: Int
            do {
                // Each character minus 63 is a 6-bit chunk: its low five bits are value bits,
                // least significant first, and 0x20 means another chunk follows.
                b = s[i++].code - 63
                r = r or ((b and 0x1f) shl shift)
                shift += 5
            } while (b >= 0x20)
            // Zig-zag sign: an odd value is negative, so r = 3 gives -2 and r = 4 gives 2.
            return if (r and 1 != 0) (r shr 1).inv() else r shr 1
        }
        var lat = 0
        var lng = 0
        val points = mutableListOf<LatLng>()
        // Values alternate latitude then longitude, each a delta on the previous point in 1e-5
        // degrees; "AA" gives two chunks of 2, each decoding to 1, so one point at (0.00001,
        // 0.00001).
        while (i < s.length) {
            lat += next()
            lng += next()
            points += LatLng(lat / 1e5, lng / 1e5)
        }
        return points
    }
}
