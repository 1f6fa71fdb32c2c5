package com.renmedex.model.misc

import com.renmedex.model.charging.ChargingStation

/**
 * One choice of a filter group. Its slug names what a connector must have to match: a connector
 * type id or a raw status (e.g. "TYPE2", "OCCUPIED").
 */
data class FilterConfigOption(
    val slug: String,
    val label: String,
    val icon: String?,
    val isEnabled: Boolean
) {
    /**
     * Whether this option, when disabled, hides the station: true when the station has
     * connectors and every one of them has the slug as type id or status (case ignored), so a
     * station keeps showing while any connector is of another kind.
     */
    fun matches(station: ChargingStation): Boolean =
        station.connectors.isNotEmpty() && station.connectors.all { connector ->
            connector.connectorType.id.equals(slug, ignoreCase = true) ||
                connector.status.status.equals(slug, ignoreCase = true)
        }
}
