package com.renmedex.networking.model

import com.renmedex.model.misc.ChargeLog

/**
 * Running chargings of the user; errors holds the messages of GraphQL errors sent alongside.
 */
data class ActiveChargingsResponse(
    val data: List<ChargeLog>,
    val errors: List<String>
)
