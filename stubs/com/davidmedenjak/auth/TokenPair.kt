// Stand-in for TokenPair of com.davidmedenjak.auth (David Medenjak's OAuth account manager
// library), which is not served here.
package com.davidmedenjak.auth

/**
 * The tokens of a login: the access token sent with requests and the refresh token that renews it.
 */
data class TokenPair(val accessToken: String, val refreshToken: String)
