package com.renmedex.model.charging

/**
 * One plug of a station. cp is its station where the connector was loaded on its own (e.g. by
 * EVSE id); null when the connector sits in [ChargingStation.connectors].
 */
data class ChargingConnector(
    val id: String,
    val evseId: String,
    val status: ChargingState,
    val connectorType: ConnectorType,
    val cp: ChargingStation? = null
)

/**
 * Plug type, e.g. a Type 2 or CCS id.
 */
data class ConnectorType(val id: String)
