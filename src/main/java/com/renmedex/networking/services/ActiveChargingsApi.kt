/*
 * Fetches the user's running chargings over GraphQL and turns them into the app's ChargeLog model.
 * loadActiveChargings builds the query, runs it through the injected Apollo client as an Rx
 * stream, and hands each response to transform. transform applies convert to every charging and
 * collects the error messages beside them. The class holds no state besides the client.
 */
package com.renmedex.networking.services

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.fetcher.ApolloResponseFetchers
import com.apollographql.apollo.rx2.Rx2Apollo
import com.renmedex.model.misc.CHARGING_TYPE
import com.renmedex.model.misc.ChargeLog
import com.renmedex.networking.mapping.ChargingStationConverter
import com.renmedex.networking.model.ActiveChargingsResponse
import com.renmedex.networking.queries.graphql.ActiveChargingsQuery
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ActiveChargingsApi @Inject constructor(private val apolloClient: ApolloClient) {

    /**
     * Network-only, as the list is polled. A missing list becomes an empty one and GraphQL errors
     * are passed along as messages; chargings of a type the app does not know are left out.
     */
    fun loadActiveChargings(): Observable<ActiveChargingsResponse> {
        val query = ActiveChargingsQuery.builder().build()
        return Rx2Apollo.from(apolloClient.query(query).responseFetcher(ApolloResponseFetchers.NETWORK_ONLY))
            .map { transform(it) }
    }

    /**
     * Data and errors are read separately, so a response can carry chargings and error messages
     * together, and neither fails the stream.
     */
    private fun transform(response: Response<ActiveChargingsQuery.Data>): ActiveChargingsResponse =
        ActiveChargingsResponse(
            response.data()?.activeChargings().orEmpty().mapNotNull { convert(it) },
            response.errors().orEmpty().mapNotNull { it.message() }
        )

    private fun convert(charging: ActiveChargingsQuery.ActiveCharging): ChargeLog? {
        // Matches the raw GraphQL value against CHARGING_TYPE constant names. A raw value with no
        // constant of the same name yields null, and the mapNotNull in transform drops it.
        val type = CHARGING_TYPE.values().firstOrNull { it.name == charging.type().rawValue() } ?: return null
        // The connector is optional: when present, its baseConnector fragment goes through
        // ChargingStationConverter; otherwise the log carries null.
        return ChargeLog(
            uid = charging.id(),
            sessionID = charging.sessionId(),
            type = type,
            dateStart = charging.dateStart(),
            stationId = charging.stationId(),
            stationLabel = charging.stationLabel(),
            stationAddress = charging.stationAddress(),
            connector = charging.connector()?.let { ChargingStationConverter.convert(it.fragments().baseConnector()) }
        )
    }
}
