package com.renmedex.networking.model

/**
 * Tokens of a new session: sessionToken goes into the Authorization header, refreshToken renews it.
 */
data class LoginResponse(
    val sessionToken: String,
    val refreshToken: String
)
