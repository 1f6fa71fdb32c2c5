// Stand-in for the sign-in server (Auth0), which can't be had here: it logs in and renews tokens. A
// login by email and password (password-realm grant) is checked against the platform stand-in's
// users in seed.json and gets the user's session token and refresh token; a refresh token
// "refresh-X" (as the platform stand-in hands out) gets the access token "session-X".
package com.renmedex.stubs.signin

import com.google.gson.Gson
import com.renmedex.stubs.platform.PlatformServer
import com.sun.net.httpserver.HttpServer
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress

object SignInServer {

    private const val PASSWORD_REALM = "http://auth0.com/oauth/grant-type/password-realm"

    private val users by lazy { PlatformServer.seed().users }

    /** POST /oauth/token with a password-realm or refresh_token grant on localhost; already running is fine. */
    fun start(port: Int = 18081) {
        try {
            HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
                createContext("/oauth/token") { ex ->
                    val req = Gson().fromJson(ex.requestBody.reader().readText(), Map::class.java)
                    val refresh = req?.get("refresh_token") as? String
                    // access and refresh token, or why the grant is refused
                    val (tokens, refusal) = if (req?.get("grant_type") == PASSWORD_REALM) {
                        users.firstOrNull { it.email.equals(req["username"] as? String, true) && it.password == req["password"] }
                            ?.let { it.sessionToken to it.refreshToken } to "Wrong email or password."
                    } else {
                        refresh?.takeIf { req?.get("grant_type") == "refresh_token" && it.startsWith("refresh-") }
                            ?.let { "session-" + it.removePrefix("refresh-") to null } to "Unknown or invalid refresh token."
                    }
                    val body = Gson().toJson(
                        if (tokens != null) mapOf(
                            "access_token" to tokens.first, "refresh_token" to tokens.second,
                            "token_type" to "Bearer", "expires_in" to 86400, "scope" to req?.get("scope")
                        ) else mapOf("error" to "invalid_grant", "error_description" to refusal)
                    ).toByteArray()
                    ex.responseHeaders.add("Content-Type", "application/json")
                    ex.sendResponseHeaders(if (tokens != null) 200 else 403, body.size.toLong())
                    ex.responseBody.use { it.write(body) }
                }
                start()
            }
        } catch (e: BindException) {
        }
    }
}

fun main() {
    SignInServer.start()
}
