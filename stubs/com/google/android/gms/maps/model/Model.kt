// Stand-ins for Google Maps' model classes: plain values.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

data class LatLng(val latitude: Double, val longitude: Double)
data class LatLngBounds(val southwest: LatLng, val northeast: LatLng)
data class CameraPosition(val target: LatLng, val zoom: Float)
class VisibleRegion(val latLngBounds: LatLngBounds)

/** A drawable resource as marker icon. */
data class BitmapDescriptor(val resId: Int)

/**
 * This works without the map being initialized, unlike Google Maps, whose factory throws until the
 * maps library is initialized.
 */
object BitmapDescriptorFactory {
    fun fromResource(resId: Int) = BitmapDescriptor(resId)
}

class MarkerOptions {
    var position = LatLng(0.0, 0.0)
    var icon: BitmapDescriptor? = null
    var title: String? = null
    fun position(p: LatLng) = apply { position = p }
    fun icon(i: BitmapDescriptor?) = apply { icon = i }
    fun title(t: String?) = apply { title = t }
}

class Marker(private val map: GoogleMap, val position: LatLng, val icon: BitmapDescriptor?, val title: String?) {
    var tag: Any? = null
    fun remove() { map.markers -= this }
}

class PolylineOptions {
    val points = mutableListOf<LatLng>()
    fun addAll(p: Iterable<LatLng>) = apply { points += p }
}

class Polyline(private val map: GoogleMap, val points: List<LatLng>) {
    fun remove() { map.polylines -= this }
}
