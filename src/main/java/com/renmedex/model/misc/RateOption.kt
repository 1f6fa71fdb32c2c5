package com.renmedex.model.misc

/**
 * A rate that a new contract can be made on.
 */
data class RateOption(
    val id: String,
    val label: String,
    val description: String
)
