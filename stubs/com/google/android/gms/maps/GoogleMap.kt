// Stand-in for Google Maps' GoogleMap: keeps markers, lines, camera and listeners; camera moves are instant.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.*
import kotlin.math.pow

class GoogleMap {
    val uiSettings = UiSettings()
    var isMyLocationEnabled = false
    var mapType = MAP_TYPE_NORMAL
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    val markers = mutableListOf<Marker>()
    val polylines = mutableListOf<Polyline>()
    var padding = listOf(0, 0, 0, 0)
        private set
    var markerClickListener: OnMarkerClickListener? = null
        private set
    var mapClickListener: OnMapClickListener? = null
        private set
    private var idleListener: OnCameraIdleListener? = null
    private var moveListener: OnCameraMoveListener? = null

    /** The region a phone-sized view shows around the camera. */
    val projection: Projection
        get() {
            val t = cameraPosition.target
            // Half the height is 360/2^zoom degrees and half the width 0.8 of that, whatever the
            // view or padding, so zoom 2 spans ±90 by ±72 degrees around the target.
            val d = 360 / 2.0.pow(cameraPosition.zoom.toDouble())
            return Projection(VisibleRegion(LatLngBounds(LatLng(t.latitude - d, t.longitude - d * .8), LatLng(t.latitude + d, t.longitude + d * .8))))
        }

    fun addMarker(o: MarkerOptions) = Marker(this, o.position, o.icon, o.title).also { markers += it }
    fun addPolyline(o: PolylineOptions) = Polyline(this, o.points).also { polylines += it }
    /**
     * Nothing is animated here, and both listeners are called before this returns, unlike Google
     * Maps, which animates and reports idle later.
     */
    fun animateCamera(u: CameraUpdate) = moveCamera(u)
    fun moveCamera(u: CameraUpdate) {
        cameraPosition = u.position
        moveListener?.onCameraMove()
        idleListener?.onCameraIdle()
    }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) { padding = listOf(left, top, right, bottom) }
    fun setOnMarkerClickListener(l: OnMarkerClickListener?) { markerClickListener = l }
    fun setOnMapClickListener(l: OnMapClickListener?) { mapClickListener = l }
    fun setOnCameraIdleListener(l: OnCameraIdleListener?) { idleListener = l }
    fun setOnCameraMoveListener(l: OnCameraMoveListener?) { moveListener = l }

    fun interface OnMarkerClickListener { fun onMarkerClick(marker: Marker): Boolean }
    fun interface OnMapClickListener { fun onMapClick(point: LatLng) }
    fun interface OnCameraIdleListener { fun onCameraIdle() }
    fun interface OnCameraMoveListener { fun onCameraMove() }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
    }
}

class UiSettings {
    var isMyLocationButtonEnabled = true
}

class Projection(val visibleRegion: VisibleRegion)

class CameraUpdate(val position: CameraPosition)

object CameraUpdateFactory {
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(CameraPosition(latLng, zoom))
}
