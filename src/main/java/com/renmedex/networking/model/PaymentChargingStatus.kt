package com.renmedex.networking.model

/**
 * State of a charge started by direct payment; chargeLogId is set once the charge runs.
 */
data class PaymentChargingStatus(
    val status: ChargingStatus,
    val message: String,
    val chargeLogId: String?
)

/**
 * Values of the status field of a PaymentChargingStatus.
 */
enum class ChargingStatus {
    PENDING,
    STARTED,
    UNKNOWN
}
