/*
 * Fetches the server's settings list with a GraphQL query and emits it as an Observable of
 * generated Setting objects. The companion holds the setting key strings used in the program.
 */
package com.renmedex.networking.services

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.fetcher.ApolloResponseFetchers
import com.apollographql.apollo.rx2.Rx2Apollo
import com.renmedex.networking.queries.graphql.SettingsQuery
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SettingsApi @Inject constructor(private val apolloClient: ApolloClient) {

    fun loadSettings(): Observable<List<SettingsQuery.Setting>>{
        val query = SettingsQuery.builder().build()

        // NETWORK_ONLY skips Apollo's cache, so each subscription asks the server again; a null
        // data or settings field becomes SettingsValueNotFoundException.
        return Rx2Apollo.from(apolloClient.query(query)
                .responseFetcher(ApolloResponseFetchers.NETWORK_ONLY))
            .map { res -> res.data()?.settings() ?: throw SettingsValueNotFoundException() }

    }

    /**
     * Key strings that name individual settings.
     */
    companion object {
        const val SETTING_KEY_GDPR: String = "gdpr"
        const val SETTING_KEY_IMPRINT: String = "imprint"
        const val SETTING_KEY_TOC: String = "toc"
    }

}
