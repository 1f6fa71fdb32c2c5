// Stand-in for the sign-in server (Auth0), which can't be had here: it renews tokens only. A
// refresh token "refresh-X" (as the platform stand-in hands out) gets the access token "session-X".
package com.renmedex.stubs.signin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress

object SignInServer {

    /** POST /oauth/token {grant_type: refresh_token, refresh_token} on localhost; already running is fine. */
    fun start(port: Int = 18081) {
        try {
            HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
                createContext("/oauth/token") { ex ->
                    val req = Gson().fromJson(ex.requestBody.reader().readText(), Map::class.java)
                    val refresh = req?.get("refresh_token") as? String
                    val ok = req?.get("grant_type") == "refresh_token" && refresh?.startsWith("refresh-") == true
                    val body = Gson().toJson(
                        if (ok) mapOf(
                            "access_token" to "session-" + refresh!!.removePrefix("refresh-"),
                            "token_type" to "Bearer", "expires_in" to 86400, "scope" to req["scope"]
                        ) else mapOf("error" to "invalid_grant", "error_description" to "Unknown or invalid refresh token.")
                    ).toByteArray()
                    ex.responseHeaders.add("Content-Type", "application/json")
                    ex.sendResponseHeaders(if (ok) 200 else 403, body.size.toLong())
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
