/*
 * Starts and stops watching a charge point through two GraphQL mutations. Each is unwrapped with
 * dataOrThrow, so a reply without data fails the stream with the first GraphQL error.
 */
package com.renmedex.networking.services

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.rx2.Rx2Apollo
import com.renmedex.networking.queries.graphql.UnwatchCPMutation
import com.renmedex.networking.queries.graphql.WatchCPMutation
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Both calls emit the watch flag the server holds for the charge point afterwards.
 */
@Singleton
class WatchCPApi @Inject constructor(private val apolloClient: ApolloClient) {

    /**
     * Emits isBeingWatched from the reply, not a fixed true, so the caller shows the server's
     * state.
     */
    fun watchCp(cpId: String): Observable<Boolean> =
        Rx2Apollo.from(apolloClient.mutate(WatchCPMutation.builder().cpId(cpId).build()))
            .map { it.dataOrThrow().watchCp().isBeingWatched }

    /**
     * Mirror of watchCp; the flag comes from the unwatch reply.
     */
    fun unwatchCp(cpId: String): Observable<Boolean> =
        Rx2Apollo.from(apolloClient.mutate(UnwatchCPMutation.builder().cpId(cpId).build()))
            .map { it.dataOrThrow().unwatchCp().isBeingWatched }
}
