package com.renmedex.model.misc

import com.renmedex.model.PointLatLng

/**
 * A map region between its south-west and north-east corners.
 */
data class LatLngBounds(
    val southwest: PointLatLng,
    val northeast: PointLatLng
)
