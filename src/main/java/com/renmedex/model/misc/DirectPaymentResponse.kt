/*
 * Pairs a transaction identifier with a link; both are required, non-null strings.
 */
package com.renmedex.model.misc

data class DirectPaymentResponse(
    val transactionId: String,
    val link: String
)
