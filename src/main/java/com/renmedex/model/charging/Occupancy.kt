package com.renmedex.model.charging

/**
 * Usual occupancy of a station in one hour of a weekday, rate from 0.0 (free) to 1.0 (always busy).
 */
data class Occupancy(
    val hour: Int,
    val rate: Double
)
