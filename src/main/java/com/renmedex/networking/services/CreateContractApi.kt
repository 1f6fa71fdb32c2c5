/*
 * Loads what a new contract needs: rate options, payment methods, whether a payment medium exists
 * and a stored bank account. Also sends the mutations that create postpaid, SEPA or card-based
 * contracts, or register a payment method with an external gateway. Every query passes through the
 * private uncached extension, while mutations use the client's default settings. Each result is
 * unwrapped with dataOrThrow, so a reply without data fails the stream with the server's first
 * GraphQL error.
 */
package com.renmedex.networking.services

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.ApolloQueryCall
import com.apollographql.apollo.api.cache.http.HttpCachePolicy
import com.apollographql.apollo.cache.ApolloCacheHeaders
import com.apollographql.apollo.cache.CacheHeaders
import com.apollographql.apollo.fetcher.ApolloResponseFetchers
import com.apollographql.apollo.rx2.Rx2Apollo
import com.renmedex.model.misc.DirectPaymentResponse
import com.renmedex.model.misc.PaymentMethod
import com.renmedex.model.misc.PaymentMethodType
import com.renmedex.model.misc.RateOption
import com.renmedex.networking.queries.graphql.AuthenticationMediaContractMutation
import com.renmedex.networking.queries.graphql.ContractRatesQuery
import com.renmedex.networking.queries.graphql.CreatePostpaidContractMutation
import com.renmedex.networking.queries.graphql.CreateSepaContractMutation
import com.renmedex.networking.queries.graphql.HasPaymentMediumQuery
import com.renmedex.networking.queries.graphql.PaymentMethodsQuery
import com.renmedex.networking.queries.graphql.RegisterPaymentMethodMutation
import com.renmedex.networking.queries.graphql.SepaContractQuery
import com.renmedex.networking.queries.graphql.type.BankAccountInput
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Contract creation. Everything here changes with the user's contracts, so queries always go to
 * the network and nothing is stored in the caches.
 */
@Singleton
class CreateContractApi @Inject constructor(private val apolloClient: ApolloClient) {

    /**
     * Each rate becomes a RateOption of id, label and its chargingRate fragment's description, in
     * the order the server sends them.
     */
    fun loadContractRateOptions(): Observable<List<RateOption>> =
        Rx2Apollo.from(apolloClient.query(ContractRatesQuery.builder().build()).uncached())
            .map { res ->
                res.dataOrThrow().contractRates()
                    .map { RateOption(it.id(), it.label(), it.fragments().chargingRate().description()) }
            }

    /**
     * Methods of a type the app does not know are left out.
     */
    fun loadPaymentMethods(): Observable<List<PaymentMethod>> =
        Rx2Apollo.from(apolloClient.query(PaymentMethodsQuery.builder().build()).uncached())
            .map { res ->
                res.dataOrThrow().paymentMethods().mapNotNull { method ->
                    PaymentMethodType.values().firstOrNull { it.name == method.type().rawValue() }
                        ?.let { PaymentMethod(method.id(), method.label(), it) }
                }
            }

    /**
     * Emits the server's flag as is. A reply without data fails the stream instead of emitting
     * false.
     */
    fun hasPaymentMediumQuery(): Observable<Boolean> =
        Rx2Apollo.from(apolloClient.query(HasPaymentMediumQuery.builder().build()).uncached())
            .map { it.dataOrThrow().hasPaymentMedium() }

    /**
     * Emits the server's boolean answer. singleOrError turns the Rx2Apollo stream into a Single
     * that fails if the stream completes empty or emits more than once.
     */
    fun createPostPaid(paymentMethodId: String, rateId: String, reference: String): Single<Boolean> {
        val mutation = CreatePostpaidContractMutation.builder()
            .rateId(rateId).paymentMethodId(paymentMethodId).reference(reference).build()
        return Rx2Apollo.from(apolloClient.mutate(mutation)).singleOrError()
            .map { it.dataOrThrow().createPostpaidContract() }
    }

    /**
     * Emits the new card made for the contract, paid by the medium the user already has.
     */
    fun createContractWithExistingPaymentMethod(
        rateId: String,
        reference: String
    ): Observable<AuthenticationMediaContractMutation.CreateAuthenticationMedia> {
        // Unlike the postpaid and SEPA calls, no payment method id is passed; only rate and
        // reference reach the server.
        val mutation = AuthenticationMediaContractMutation.builder().rateId(rateId).reference(reference).build()
        return Rx2Apollo.from(apolloClient.mutate(mutation)).map { it.dataOrThrow().createAuthenticationMedia() }
    }

    fun createSepaContract(
        rateId: String,
        paymentMethodId: String,
        reference: String,
        accountHolder: String,
        bank: String,
        iban: String,
        bic: String
    ): Single<Boolean> {
        // The bank fields are passed as given, with no checks here.
        val account = BankAccountInput.builder()
            .iban(iban).bic(bic).accountHolder(accountHolder).bank(bank).build()
        // Same shape as createPostPaid, plus the bank account built above.
        val mutation = CreateSepaContractMutation.builder()
            .rateId(rateId).paymentMethodId(paymentMethodId).reference(reference).bankAccount(account).build()
        return Rx2Apollo.from(apolloClient.mutate(mutation)).singleOrError()
            .map { it.dataOrThrow().createSepaContract() }
    }

    /**
     * Fails with NoSuchElementException when no bank account is stored.
     */
    fun loadBankAccount(): Observable<SepaContractQuery.BankAccount> =
        Rx2Apollo.from(apolloClient.query(SepaContractQuery.builder().build()).uncached())
            .map { it.dataOrThrow().bankAccount() ?: throw NoSuchElementException("no bank account") }

    /**
     * Emits the gateway's transaction id and the link to open; a missing id or link fails with
     * NoSuchElementException.
     */
    fun registerPaymentMethod(rateId: String, customerReference: String): Observable<DirectPaymentResponse> {
        // rateId and customerReference are the only inputs. The result carries the redirect that
        // the map step below unpacks.
        val mutation = RegisterPaymentMethodMutation.builder().rateId(rateId).customerReference(customerReference).build()
        return Rx2Apollo.from(apolloClient.mutate(mutation))
            .map { res ->
                val redirect = res.dataOrThrow().registerPaymentMethod()
                // A null redirect and a null id both end here, because the safe call makes the
                // whole expression null.
                val id = redirect?.id() ?: throw NoSuchElementException()
                // redirect is known to be non-null past the line above, so link() is called
                // directly.
                val link = redirect.link() ?: throw NoSuchElementException()
                DirectPaymentResponse(transactionId = id, link = link)
            }
    }

    /**
     * Three layers: the HTTP cache is bypassed, the normalized cache is not read, and
     * DO_NOT_CACHE_HEADER stops the response being written back.
     */
    private fun <T> ApolloQueryCall<T>.uncached(): ApolloQueryCall<T> =
        httpCachePolicy(HttpCachePolicy.NETWORK_ONLY)
            .responseFetcher(ApolloResponseFetchers.NETWORK_ONLY)
            .cacheHeaders(DO_NOT_CACHE_HEADER)

    /**
     * Built once and shared by every call through uncached.
     */
    companion object {
        /**
         * Keeps a response out of the normalized cache.
         */
        val DO_NOT_CACHE_HEADER: CacheHeaders =
            CacheHeaders.builder().addHeader(ApolloCacheHeaders.DO_NOT_STORE, "true").build()
    }
}
