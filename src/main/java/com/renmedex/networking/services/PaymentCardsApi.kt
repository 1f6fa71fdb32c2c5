/*
 * Wraps GraphQL calls on the injected ApolloClient as RxJava Observables for payment cards, tariff
 * options, rate packages and direct payment charging. Each public method builds a query or
 * mutation, turns it into an Observable through Rx2Apollo, and maps the generated response types
 * into app models with the private convert overloads and the companion extension functions. Card
 * and tariff lists are filtered with isActive against the current time, so cards with a non-ACTIVE
 * status or a past expiry date are dropped. Rate and charging status lookups bypass the HTTP
 * cache, and missing payment data turns into an error in the stream.
 */
package com.renmedex.networking.services

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.cache.http.HttpCachePolicy
import com.apollographql.apollo.fetcher.ApolloResponseFetchers
import com.apollographql.apollo.rx2.Rx2Apollo
import com.renmedex.model.misc.DirectPaymentResponse
import com.renmedex.networking.model.AuthenticationMedia
import com.renmedex.networking.model.ChargingStatus
import com.renmedex.networking.model.PaymentCard
import com.renmedex.networking.model.PaymentChargingStatus
import com.renmedex.networking.model.TarifOption
import com.renmedex.networking.queries.graphql.AvailableCardsForChargingQuery
import com.renmedex.networking.queries.graphql.DirectPaymentChargingStatusQuery
import com.renmedex.networking.queries.graphql.InitDirectPaymentChargingMutation
import com.renmedex.networking.queries.graphql.LoadCardsQuery
import com.renmedex.networking.queries.graphql.RatePackageByConnectorIdQuery
import com.renmedex.networking.queries.graphql.fragment.BaseCard
import com.renmedex.networking.queries.graphql.fragment.BaseCardInterface
import com.renmedex.networking.queries.graphql.fragment.CardForCharging
import com.renmedex.networking.queries.graphql.type.CardStatus
import io.reactivex.Observable
import org.threeten.bp.ZonedDateTime
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PaymentCardsApi @Inject constructor(private val apolloClient: ApolloClient) {

    fun loadAvailablePaymentCards(): Observable<List<PaymentCard>> {
        return loadPage()
    }

    /**
     * A missing data, cards or all field yields an empty list instead of an error, and cards that
     * convert rejects are removed before the active filter runs.
     */
    private fun loadPage(pageOffset: Int = 0, pageLimit: Int = 50): Observable<List<PaymentCard>> {
        val query = LoadCardsQuery.builder().build()

        return Rx2Apollo.from(apolloClient.query(query))
                .map { res -> res.data()?.cards()?.all() ?: listOf() }
                .map { entries ->
                    entries
                            .mapNotNull { apiCard -> convert(apiCard.fragments().baseCard()) }
                }
                .map { cards ->
                    val now = ZonedDateTime.now()
                    // The time is read once per emission, so every card in the list is judged
                    // against the same instant.
                    cards.filter { it.isActive(now) }
                }
    }

    // Cards without interface data or type are skipped
    private fun convert(data: BaseCard): PaymentCard? {
        val bci = data.fragments().baseCardInterface() ?: return null
        val type = data.type() ?: return null
        // The BaseCard status is passed on so isActive can judge it; cards on the tariff path get
        // a null status, which isActive counts as active.
        return AuthenticationMedia(convert(bci, data.status()), type).card
    }

    fun loadAvailableTariffs(connectorID: String): Observable<List<TarifOption>> {
        val query = AvailableCardsForChargingQuery.builder().connectorId(connectorID).build()

        // NETWORK_FIRST tries the server first and falls back to Apollo's cache if the request
        // fails.
        return Rx2Apollo.from(apolloClient.query(query)
                .responseFetcher(ApolloResponseFetchers.NETWORK_FIRST))
                .map { res -> res.data()?.cardsForCharging() ?: listOf() }
                .map { entries -> entries.map { it.fragments().cardForCharging() } }
                .map { entries -> entries.mapNotNull { cardForCharging -> convert(cardForCharging) } }
                .map { entries ->
                    val now = ZonedDateTime.now()
                    // Only the wrapped payment card is checked; the rate text of a TarifOption
                    // plays no part in filtering.
                    entries.filter { it.paymentCard.isActive(now) }
                }
    }

    fun loadAvailableRates(connectorID: String): Observable<List<RatePackageByConnectorIdQuery.RatePackageByConnectorId>> {
        val query = RatePackageByConnectorIdQuery.builder().connectorId(connectorID).build()
        // The HTTP cache is skipped both by policy and by headers, so each call returns current
        // rates; the !! makes missing data a NullPointerException in the stream.
        return Rx2Apollo.from(apolloClient.query(query)
                .httpCachePolicy(HttpCachePolicy.NETWORK_ONLY)
                .cacheHeaders(CreateContractApi.DO_NOT_CACHE_HEADER))
                .map { response -> response.data()!!.ratePackageByConnectorId() }
    }

    fun initDirectPayment(connectorID: String, rateId: String, ratePackageId: String): Observable<DirectPaymentResponse> {
        val mutation = InitDirectPaymentChargingMutation.builder()
                .connectorId(connectorID).rateId(rateId).ratePackageId(ratePackageId).build()

        // A null data field, a null result, or a null id or link from transform all become a
        // NoSuchElementException.
        return Rx2Apollo.from(apolloClient.mutate(mutation))
                .map { res -> res.data()?.initDirectPaymentCharging()?.transform() ?: throw NoSuchElementException()  }
    }

    fun directPaymentChargingStatus(evseId: String, transactionId: String): Observable<PaymentChargingStatus> {
        val query = DirectPaymentChargingStatusQuery.builder()
                .evseId(evseId)
                .transactionId(transactionId).build()

        // A fresh call is built for every subscription
        return Observable.defer {
            // An ApolloCall runs only once, so the clone gives every new subscription its own
            // request, and resubscribing queries the server again.
            Rx2Apollo.from(apolloClient.query(query)
                    .httpCachePolicy(HttpCachePolicy.NETWORK_ONLY)
                    .cacheHeaders(CreateContractApi.DO_NOT_CACHE_HEADER)
                    .clone())
                    .map { res -> res.data()?.directPaymentChargingStatus()?.transform() ?: throw NoSuchElementException()  }
        }

    }

    /**
     * Returns null unless the interface fragment, the rate and its chargingRate fragment are all
     * present; the card gets no status, so only its expiry date decides isActive.
     */
    private fun convert(cardForCharging: CardForCharging): TarifOption? {
        return cardForCharging
                .fragments()
                .baseCardInterface()
                ?.let { bci ->
                    cardForCharging.rate()
                            ?.let { r -> r.fragments().chargingRate() }
                            ?.let { rate -> Pair(bci, rate) }
                }
                ?.let { (bci, rate) -> TarifOption(convert(bci), rate.description(), rate.shortDescription()) }
    }

    /**
     * A null label becomes an empty alias; status defaults to null when the caller has none.
     */
    private fun convert(bci: BaseCardInterface, status: CardStatus? = null): PaymentCard {
        return PaymentCard(
                tokenId = bci.tagId(),
                alias = bci.label() ?: "",
                number = bci.number(),
                expiryDate = bci.expiryDate(),
                status = status
        )
    }

    companion object {

        /**
         * A null status or a null expiry counts as acceptable: status null with expiry tomorrow
         * gives true, ACTIVE with expiry yesterday gives false, and an expiry equal to now still
         * passes.
         */
        fun PaymentCard.isActive(now: ZonedDateTime): Boolean {

            val cardSeemsActive = when (status) {
                null -> true
                CardStatus.ACTIVE -> true
                else -> false
            }

            val stillValid = when (expiryDate) {
                null -> true
                else -> expiryDate >= now
            }

            return cardSeemsActive && stillValid
        }

        /**
         * Returns null if either the id or the link is missing, which initDirectPayment turns into
         * an error.
         */
        fun InitDirectPaymentChargingMutation.InitDirectPaymentCharging.transform(): DirectPaymentResponse? {

            val id = id() ?: return null
            val link = link() ?: return null

            return DirectPaymentResponse(
                    transactionId = id,
                    link = link
            )
        }

        fun DirectPaymentChargingStatusQuery.DirectPaymentChargingStatus.transform(): PaymentChargingStatus? {

            // Only the exact lowercase strings match, so "Started" or a null status maps to
            // UNKNOWN.
            val mappedStatus = when (status()) {
                "pending" -> ChargingStatus.PENDING
                "started" -> ChargingStatus.STARTED
                else -> ChargingStatus.UNKNOWN
            }

            // A missing message discards the whole status, even when the status was recognised;
            // chargeLogId is passed through as given.
            val message = message() ?: return null

            return PaymentChargingStatus(
                    mappedStatus,
                    message,
                    chargeLogId()
            )
        }

    }

}
