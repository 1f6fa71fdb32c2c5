/*
 * Reads and changes the signed-in user's contact profile through GraphQL. loadUserdata runs the
 * profile query and unwraps its BaseContact fragment. It fails through dataOrThrow when data is
 * missing, or with NoSuchElementException when me is null. updateContact puts only the non-null
 * arguments into a ContactInput, sends the mutation and maps the reply to the same fragment type.
 * The only state is the injected client.
 */
package com.renmedex.networking.services

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.fetcher.ApolloResponseFetchers
import com.apollographql.apollo.rx2.Rx2Apollo
import com.renmedex.model.misc.Gender
import com.renmedex.networking.queries.graphql.UpdateContactMutation
import com.renmedex.networking.queries.graphql.UserdataQuery
import com.renmedex.networking.queries.graphql.fragment.BaseContact
import com.renmedex.networking.queries.graphql.type.AddressInput
import com.renmedex.networking.queries.graphql.type.ContactInput
import com.renmedex.networking.queries.graphql.type.CountryCode
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton
import com.renmedex.networking.queries.graphql.type.Gender as ApiGender

/**
 * The signed-in user's contact profile.
 */
@Singleton
class ContactsApi @Inject constructor(private val apolloClient: ApolloClient) {

    /**
     * Network-only, so a profile changed through [updateContact] is read back fresh.
     */
    fun loadUserdata(): Observable<BaseContact> =
        Rx2Apollo.from(apolloClient.query(UserdataQuery.builder().build())
            .responseFetcher(ApolloResponseFetchers.NETWORK_ONLY))
            .map { it.dataOrThrow().me()?.fragments()?.baseContact() ?: throw NoSuchElementException("no contact") }

    /**
     * Sends only the fields given (not null); the others stay as they are on the server. The
     * address is sent only when one of its fields is given. Emits the changed profile.
     */
    fun updateContact(
        email: String? = null,
        gender: Gender? = null,
        firstName: String? = null,
        name: String? = null,
        vat: String? = null,
        street: String? = null,
        zip: String? = null,
        city: String? = null,
        countryCode: String? = null
    ): Observable<BaseContact> {
        // The builder is filled step by step. Even with every argument null, the mutation is still
        // sent, with an empty input.
        val input = ContactInput.builder()
        email?.let { input.email(it) }
        // The app's Gender maps to the API enum by constant name. A generated Apollo safeValueOf
        // gives the unknown constant instead of throwing when the name is missing.
        gender?.let { input.gender(ApiGender.safeValueOf(it.name)) }
        firstName?.let { input.firstName(it) }
        name?.let { input.name(it) }
        vat?.let { input.vat(it) }
        // Any single address field is enough to send an address object. For example, only zip
        // gives an address holding just zip.
        if (street != null || zip != null || city != null || countryCode != null) {
            val address = AddressInput.builder()
            street?.let { address.street(it) }
            zip?.let { address.zip(it) }
            city?.let { address.city(it) }
            // countryCode must match a CountryCode constant name; otherwise safeValueOf yields the
            // unknown constant.
            countryCode?.let { address.country(CountryCode.safeValueOf(it)) }
            input.address(address.build())
        }
        // The mutation uses the client's default settings. A reply without data fails the stream
        // with the first GraphQL error through dataOrThrow.
        return Rx2Apollo.from(apolloClient.mutate(UpdateContactMutation.builder().input(input.build()).build()))
            .map { it.dataOrThrow().updateContact().fragments().baseContact() }
    }
}
