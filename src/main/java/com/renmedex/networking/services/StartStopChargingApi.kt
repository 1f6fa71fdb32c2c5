package com.renmedex.networking.services

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.fetcher.ApolloResponseFetchers
import com.apollographql.apollo.rx2.Rx2Apollo
import com.renmedex.model.charging.ChargingConnector
import com.renmedex.networking.mapping.ChargingStationConverter
import com.renmedex.networking.model.TarifOption
import com.renmedex.networking.queries.graphql.CpByEvseIdQuery
import com.renmedex.networking.queries.graphql.StartChargingMutation
import com.renmedex.networking.queries.graphql.StopChargingMutation
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Finds connectors by EVSE id, and starts and stops charges.
 */
@Singleton
class StartStopChargingApi @Inject constructor(private val apolloClient: ApolloClient) {

    /**
     * Looks up the connector with this EVSE id, with its station as cp. Fails with
     * ConnectorNotFoundException, carrying the server's message if any, when no station holds it.
     */
    fun loadConnector(evseId: String): Observable<ChargingConnector> {
        val query = CpByEvseIdQuery.builder().evseId(evseId).build()
        // Read from the network, not the normalized cache. Errors are not thrown here; they only
        // supply the message below.
        return Rx2Apollo.from(apolloClient.query(query).responseFetcher(ApolloResponseFetchers.NETWORK_ONLY))
            .map { res ->
                val station = res.data()?.cpByEvseId()?.fragments()?.baseChargingPoint()
                    ?.let { ChargingStationConverter.convert(it) }
                // Only an exact evseId match counts, and copy sets the station as the connector's
                // cp. No data, no station or no match all end in ConnectorNotFoundException.
                station?.connectors?.firstOrNull { it.evseId == evseId }?.copy(cp = station)
                    ?: throw ConnectorNotFoundException(res.errors().orEmpty().firstOrNull()?.message())
            }
    }

    /**
     * Starts a charge on the connector with the tariff's card; emits whether the server started it.
     */
    fun startCharging(connectorId: String, tarifOption: TarifOption): Observable<Boolean> {
        val mutation = StartChargingMutation.builder()
            .connectorId(connectorId).tagId(tarifOption.paymentCard.tokenId).build()
        // A GraphQL error becomes NetworkingException carrying the server's code. False means
        // there was no error, but no charge was started.
        return Rx2Apollo.from(apolloClient.mutate(mutation)).map { it.dataOrThrow().startCharging() }
    }

    /**
     * The raw response, so the caller sees errors of each stop request.
     */
    fun stopCharging(uid: String): Observable<Response<StopChargingMutation.Data>> =
        Rx2Apollo.from(apolloClient.mutate(StopChargingMutation.builder().uid(uid).build()))
}
