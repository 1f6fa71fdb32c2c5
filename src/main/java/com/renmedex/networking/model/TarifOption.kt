package com.renmedex.networking.model

/**
 * A card that can start a charge on a connector, with the texts of the rate it charges at.
 */
data class TarifOption(
    val paymentCard: PaymentCard,
    val description: String,
    val shortDescription: String
)
