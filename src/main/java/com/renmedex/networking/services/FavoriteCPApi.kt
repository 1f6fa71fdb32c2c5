/*
 * Marks and unmarks a charge point as a favourite through two GraphQL mutations. Each is unwrapped
 * with dataOrThrow, so a reply without data fails the stream with the first GraphQL error instead
 * of emitting a flag.
 */
package com.renmedex.networking.services

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.rx2.Rx2Apollo
import com.renmedex.networking.queries.graphql.SetFavoriteCPMutation
import com.renmedex.networking.queries.graphql.UnsetFavoriteCPMutation
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Both calls emit the favourite flag the server holds for the charge point afterwards.
 */
@Singleton
class FavoriteCPApi @Inject constructor(private val apolloClient: ApolloClient) {

    /**
     * Emits isFavourite from the reply, not a fixed true, so the caller shows the server's state.
     */
    fun setFavCp(cpId: String): Observable<Boolean> =
        Rx2Apollo.from(apolloClient.mutate(SetFavoriteCPMutation.builder().cpId(cpId).build()))
            .map { it.dataOrThrow().setFavouriteCp().isFavourite() }

    /**
     * Mirror of setFavCp, with the same unwrapping and the flag read from the unset reply.
     */
    fun unsetFavCp(cpId: String): Observable<Boolean> =
        Rx2Apollo.from(apolloClient.mutate(UnsetFavoriteCPMutation.builder().cpId(cpId).build()))
            .map { it.dataOrThrow().unsetFavouriteCp().isFavourite() }
}
