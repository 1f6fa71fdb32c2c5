package com.renmedex.model.charging

import java.util.Locale

/**
 * Raw status of a station or connector as the server sends it, e.g. "AVAILABLE" or "RESERVED".
 */
data class ChargingState(val status: String?) {

    /**
     * AVAILABLE stays available; occupied and reserved read as occupied; any other or missing
     * status (unavailable, unknown, ...) as unavailable. Case is ignored.
     */
    val simpleState: ChargingSimpleState
        get() = when (status?.trim()?.uppercase(Locale.ROOT)) {
            "AVAILABLE" -> ChargingSimpleState.AVAILABLE
            "OCCUPIED", "RESERVED" -> ChargingSimpleState.OCCUPIED
            else -> ChargingSimpleState.UNAVAILABLE
        }
}

/**
 * The three states the UI tells apart. simpleState maps raw statuses onto them.
 */
enum class ChargingSimpleState {
    AVAILABLE,
    OCCUPIED,
    UNAVAILABLE
}
