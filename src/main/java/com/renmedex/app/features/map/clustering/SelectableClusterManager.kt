/*
 * Keeps the map's markers in step with a list of elements, the selection and the zoom. Each setter
 * call, and each camera move that changes the whole-number zoom, rebuilds all markers. Elements
 * are bucketed into a square degree grid, and each bucket becomes one marker at its members' mean
 * position.
 */
package com.renmedex.app.features.map.clustering

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.renmedex.app.features.map.R
import com.renmedex.app.features.map.model.MarkerMapElement
import kotlin.math.floor

/**
 * Shows the elements as markers; elements within one grid cell (about 64dp at the current zoom)
 * share a group marker, whose click hands them to [onGroupClick]. The selected station's marker
 * gets the selected icon.
 */
class SelectableClusterManager(
    private val context: Context,
    private val map: GoogleMap,
    private val onGroupClick: (List<MarkerMapElement>) -> Unit
) {
    private var items = emptyList<MarkerMapElement>()
    private val markers = mutableListOf<Marker>()
    private var selectedId: String? = null
    /**
     * -1 is never a real zoom, so the first camera move always renders.
     */
    private var zoom = -1

    init {
        // Panning alone keeps the markers; this takes the map's single camera-move listener slot.
        map.setOnCameraMoveListener { if (map.cameraPosition.zoom.toInt() != zoom) render() }
    }

    fun addItems(elements: List<MarkerMapElement>) {
        items = elements
        render()
    }

    fun selectItem(stationId: String) {
        selectedId = stationId
        render()
    }

    fun clearSelectedItem() {
        selectedId = null
        render()
    }

    private fun render() {
        zoom = map.cameraPosition.zoom.toInt()
        markers.forEach { it.remove() }
        markers.clear()
        // Cell side in degrees halves per zoom level: 90 at zoom 0, 90/1024 ≈ 0.088 at zoom 10;
        // the shift is kept in 0..30 so it fits an Int.
        val cell = 90.0 / (1 shl zoom.coerceIn(0, 30))
        // At zoom 10, latitudes 48.10 and 48.15 both floor to cell 547 and share a marker if their
        // longitudes also share a cell.
        items.groupBy { floor(it.position.latitude / cell) to floor(it.position.longitude / cell) }.values.forEach { g ->
            val single = g.singleOrNull()
            val icon = when {
                // A bucket holding the selected station shows the selected icon, even as a group.
                g.any { e -> selectedId?.let(e::holds) == true } -> R.drawable.ic_marker_selected
                single != null -> single.icon
                else -> R.drawable.ic_marker_group
            }
            markers += map.addMarker(
                MarkerOptions()
                    .position(LatLng(g.map { it.position.latitude }.average(), g.map { it.position.longitude }.average()))
                    .icon(BitmapDescriptorFactory.fromResource(icon))
                    .title(single?.title ?: context.getString(R.string.map_group_title, g.size))
            ).apply { tag = single ?: Runnable { onGroupClick(g) } }
        }
    }
}
