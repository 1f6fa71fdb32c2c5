/*
 * A camera request: target point and whole-number zoom, animated by default.
 */
package com.renmedex.app.features.map.model

import com.renmedex.model.PointLatLng

sealed class CameraUpdate {
    data class Position(val latLng: PointLatLng, val zoom: Int, val animate: Boolean = true) : CameraUpdate()
}
