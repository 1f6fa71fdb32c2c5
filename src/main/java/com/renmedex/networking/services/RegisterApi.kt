/*
 * Registers a new user account and supplies the extra fields the server may ask for at sign-up.
 * register copies a RegistrationData into a RegistrationInput with a nested address and sends it
 * together with the optional extra field values. loadAdditionalRegistrationFields lists those
 * fields. parseEntitySelectionList turns a selection field's options JSON into items. Only that
 * parsing runs locally; the network results are unwrapped with dataOrThrow.
 */
package com.renmedex.networking.services

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.rx2.Rx2Apollo
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.renmedex.model.misc.RegistrationData
import com.renmedex.networking.queries.graphql.GetAdditionalFieldsQuery
import com.renmedex.networking.queries.graphql.RegisterMutation
import com.renmedex.networking.queries.graphql.type.AdditionalRegistrationFieldInput
import com.renmedex.networking.queries.graphql.type.AddressInput
import com.renmedex.networking.queries.graphql.type.CountryCode
import com.renmedex.networking.queries.graphql.type.Gender
import com.renmedex.networking.queries.graphql.type.RegistrationInput
import io.reactivex.Observable
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RegisterApi @Inject constructor(private val apolloClient: ApolloClient) {

    /**
     * One choice of an ENTITY_SELECTION field, as listed in the field's options JSON.
     */
    data class EntitySelectionItem(val id: String, val label: String)

    /**
     * Emits the server's answer; a refusal with errors fails the stream.
     */
    fun register(
        data: RegistrationData,
        additionalFields: List<AdditionalRegistrationFieldInput>? = null
    ): Observable<Boolean> {
        /**
         * Unlike updateContact, every field of RegistrationData is copied. Gender and country map
         * by constant name through safeValueOf, which gives the unknown constant for a name not in
         * the API enum.
         */
        val input = RegistrationInput.builder()
            .email(data.email)
            .password(data.password)
            .gender(Gender.safeValueOf(data.gender.name))
            .firstName(data.firstname)
            .name(data.name)
            .isCompany(data.isCompany)
            .vat(data.vat)
            .address(
                AddressInput.builder()
                    .street(data.street)
                    .zip(data.zip)
                    .city(data.city)
                    .country(CountryCode.safeValueOf(data.countryCode))
                    .build()
            )
            .build()
        /**
         * additionalFields defaults to null and is handed to the builder unchanged.
         */
        val mutation = RegisterMutation.builder().input(input).additionalFields(additionalFields).build()
        return Rx2Apollo.from(apolloClient.mutate(mutation)).map { it.dataOrThrow().register() }
    }

    /**
     * No fetcher is set, so the client's default fetch policy applies to this list.
     */
    fun loadAdditionalRegistrationFields(): Observable<List<GetAdditionalFieldsQuery.AdditionalRegistrationField>> =
        Rx2Apollo.from(apolloClient.query(GetAdditionalFieldsQuery.builder().build()))
            .map { it.dataOrThrow().additionalRegistrationFields() }

    /**
     * Reads an ENTITY_SELECTION field's options: a JSON array of objects with id and label.
     */
    @Throws(IOException::class)
    fun parseEntitySelectionList(json: String): List<EntitySelectionItem> = try {
        // Gson yields null for blank input, and orEmpty turns that into an empty list, as an empty
        // JSON array does.
        Gson().fromJson(json, Array<EntitySelectionItem>::class.java)?.toList().orEmpty()
    } catch (e: JsonParseException) {
        // Wrapping in IOException matches the @Throws declaration, so Java callers must handle a
        // malformed list.
        throw IOException(e)
    }
}
