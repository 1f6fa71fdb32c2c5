/*
 * Opens sessions through GraphQL mutations, either with credentials or anonymously. Both calls map
 * the reply to a LoginResponse holding the session and refresh tokens.
 */
package com.renmedex.networking.services

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.rx2.Rx2Apollo
import com.renmedex.networking.model.LoginResponse
import com.renmedex.networking.queries.graphql.AnonymousLoginMutation
import com.renmedex.networking.queries.graphql.LoginMutation
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Opens sessions; a refused login fails with the server's error.
 */
@Singleton
class LoginApi @Inject constructor(private val apolloClient: ApolloClient) {

    /**
     * The credentials go into the mutation unchanged. A refusal surfaces through dataOrThrow as
     * the server's first error.
     */
    fun login(username: String, password: String): Single<LoginResponse> {
        val mutation = LoginMutation.builder().username(username).password(password).build()
        // singleOrError turns the one-shot Rx2Apollo stream into a Single, failing if it completes
        // empty.
        return Rx2Apollo.from(apolloClient.mutate(mutation)).singleOrError()
            .map { res -> res.dataOrThrow().login().let { LoginResponse(it.sessionToken(), it.refreshToken()) } }
    }

    /**
     * Takes no input. Its mapping matches login, so callers handle both session kinds the same
     * way.
     */
    fun anonymousLogin(): Single<LoginResponse> =
        Rx2Apollo.from(apolloClient.mutate(AnonymousLoginMutation.builder().build())).singleOrError()
            .map { res -> res.dataOrThrow().anonymousLogin().let { LoginResponse(it.sessionToken(), it.refreshToken()) } }
}
