package com.renmedex.model.misc

import com.renmedex.model.charging.ChargingConnector
import org.threeten.bp.ZonedDateTime

/**
 * A running charge session of the user. uid identifies the charge for stop requests, sessionID
 * the session on the charge point.
 */
data class ChargeLog(
    val uid: String,
    val sessionID: String,
    val type: CHARGING_TYPE,
    val dateStart: ZonedDateTime,
    val stationId: String,
    val stationLabel: String?,
    val stationAddress: String?,
    val connector: ChargingConnector?
)
