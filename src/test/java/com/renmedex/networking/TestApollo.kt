package com.renmedex.networking

import com.apollographql.apollo.ApolloClient
import com.renmedex.networking.services.LoginApi
import com.renmedex.stubs.platform.PlatformServer
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * ApolloClients for the tests: against the platform stand-in, or answering canned JSON bodies.
 */
object TestApollo {

    const val URL = "http://localhost:18080/graphql"

    /** A client against the stand-in (started if need be) sending this token. */
    fun client(token: String? = null): ApolloClient {
        PlatformServer.start()
        return createApolloClient(URL) { token }
    }

    /** A client signed in as the seed data's driver. */
    fun driver(): ApolloClient =
        client(LoginApi(client()).login("driver@example.com", "secret").blockingGet().sessionToken)

    fun anonymous(): ApolloClient = client(LoginApi(client()).anonymousLogin().blockingGet().sessionToken)

    /** A client whose calls are answered with these bodies in turn (the last one repeats). */
    fun canned(vararg bodies: String): ApolloClient {
        // A copy; the last body is never removed, so it repeats for every later call. With no
        // bodies the first call throws.
        val queue = bodies.toMutableList()
        val http = OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
            val body = if (queue.size > 1) queue.removeAt(0) else queue[0]
            // Built here without chain.proceed, so nothing is sent to URL and no server has to
            // run.
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build()
        }).build()
        // Keeps createApolloClient's other settings; only the HTTP client is replaced.
        return createApolloClient(URL) { null }.newBuilder().okHttpClient(http).build()
    }
}
