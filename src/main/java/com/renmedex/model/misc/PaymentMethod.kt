package com.renmedex.model.misc

/**
 * A way to pay for a new contract; type decides which details the contract form asks for.
 */
data class PaymentMethod(
    val id: String,
    val label: String,
    val type: PaymentMethodType
)

enum class PaymentMethodType {
    SEPA,
    POSTPAID,
    GATEWAY
}
