/*
 * Fetches the filter definitions the server offers and maps them into the app's FilterSettings.
 * Each config keeps its slug, label and raw type string, and each of its options becomes a
 * FilterConfigOption with slug, label and icon, in server order.
 */
package com.renmedex.networking.services

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.rx2.Rx2Apollo
import com.renmedex.model.misc.FilterConfig
import com.renmedex.model.misc.FilterConfigOption
import com.renmedex.model.misc.FilterSettings
import com.renmedex.networking.queries.graphql.FilterOptionsQuery
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Unlike most queries in these services, no response fetcher is set here, so the client's default
 * fetch policy decides whether a cached answer may be used.
 */
@Singleton
class FilterOptionsApi @Inject constructor(private val apolloClient: ApolloClient) {

    /**
     * The filters the server offers, every option enabled (nothing filtered out).
     */
    fun loadCurrentFilterOptions(): Observable<FilterSettings> =
        Rx2Apollo.from(apolloClient.query(FilterOptionsQuery.builder().build()))
            .map { response ->
                FilterSettings(response.dataOrThrow().filterOptions().map { config ->
                    FilterConfig(
                        slug = config.slug(),
                        label = config.label(),
                        type = config.type().rawValue(),
                        options = config.options().map { FilterConfigOption(it.slug(), it.label(), it.icon(), true) }
                    )
                })
            }
}
