package com.renmedex.model

/**
 * A geographic position in degrees.
 */
data class PointLatLng(
    val latitude: Double,
    val longitude: Double
) {
    /**
     * A real position at exactly (0, 0) also reads as none.
     */
    companion object {
        /**
         * Stands for "no position". It equals any (0.0, 0.0) point, e.g. one read from an empty
         * Location, so callers compare by equality.
         */
        val NOTHING = PointLatLng(0.0, 0.0)
    }
}
