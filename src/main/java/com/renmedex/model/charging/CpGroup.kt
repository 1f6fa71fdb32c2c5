package com.renmedex.model.charging

/**
 * A site: stations at one location, shown as one marker.
 */
data class CpGroup(
    val id: String,
    val label: String,
    val latitude: Double,
    val longitude: Double,
    val cps: List<ChargingStation>
)
