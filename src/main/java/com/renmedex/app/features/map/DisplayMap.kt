package com.renmedex.app.features.map

import com.renmedex.app.features.map.model.CameraUpdate
import com.renmedex.app.features.map.model.Insets
import com.renmedex.app.features.map.model.MarkerMapElement
import com.renmedex.model.PointLatLng
import com.renmedex.model.misc.LatLngBounds
import io.reactivex.Observable

/** The map as the map screen uses it. */
interface DisplayMap {
    val onMarkerClicked: Observable<MarkerMapElement>
    val mapClicks: Observable<Unit>
    /** The camera each time it comes to rest. */
    val cameraPosition: Observable<CameraUpdate.Position>

    fun moveCamera(update: CameraUpdate)
    /**
     * Null when no region is known yet, as before the map is ready.
     */
    fun visibleRegion(): LatLngBounds?
    fun applyInsets(insets: Insets)
    /**
     * Switches between the normal and the satellite map.
     */
    fun toggleMapLayers()
    /** PointLatLng.NOTHING removes the marker. */
    fun displaySearchedLocationMarker(position: PointLatLng)
    /** Encoded polylines; null removes the route. */
    fun displayRoute(polylinePoints: List<String>?)
}
