package com.renmedex.networking

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.CustomTypeAdapter
import com.apollographql.apollo.api.CustomTypeValue
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.cache.normalized.CacheKey
import com.apollographql.apollo.cache.normalized.CacheKeyResolver
import com.apollographql.apollo.cache.normalized.lru.EvictionPolicy
import com.apollographql.apollo.cache.normalized.lru.LruNormalizedCacheFactory
import com.apollographql.apollo.fetcher.ApolloResponseFetchers
import com.renmedex.networking.queries.graphql.type.CustomType
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * The client the services talk through: each request carries "Authorization: Bearer <token>" while
 * tokenProvider gives a token; DateTime and LocalDateTime are read as ZonedDateTime and
 * LocalDateTime; responses go into an in-memory normalized cache, where objects with an id are
 * stored once under their type and id. Calls that set no fetcher ask the network first and fall
 * back to the cache, so polls get fresh data.
 */
fun createApolloClient(serverUrl: String, tokenProvider: () -> String?): ApolloClient {
    val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(Interceptor { chain ->
            val token = tokenProvider()
            val request = chain.request()
            chain.proceed(
                if (token.isNullOrBlank()) request
                else request.newBuilder().header("Authorization", "Bearer $token").build()
            )
        })
        .build()

    return ApolloClient.builder()
        .serverUrl(serverUrl)
        .okHttpClient(okHttpClient)
        .normalizedCache(
            LruNormalizedCacheFactory(EvictionPolicy.builder().maxSizeBytes(10L * 1024 * 1024).build()),
            idCacheKeyResolver
        )
        .defaultResponseFetcher(ApolloResponseFetchers.NETWORK_FIRST)
        .addCustomTypeAdapter(CustomType.DATETIME, object : CustomTypeAdapter<ZonedDateTime> {
            // Expects ISO-8601 text with an offset or zone. A value without one fails to parse.
            override fun decode(value: CustomTypeValue<*>): ZonedDateTime = ZonedDateTime.parse(value.value.toString())
            override fun encode(value: ZonedDateTime): CustomTypeValue<*> =
                CustomTypeValue.GraphQLString(value.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
        })
        .addCustomTypeAdapter(CustomType.LOCALDATETIME, object : CustomTypeAdapter<LocalDateTime> {
            // Expects ISO-8601 text without an offset. One with an offset fails to parse.
            override fun decode(value: CustomTypeValue<*>): LocalDateTime = LocalDateTime.parse(value.value.toString())
            override fun encode(value: LocalDateTime): CustomTypeValue<*> =
                CustomTypeValue.GraphQLString(value.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
        })
        .build()
}

private val idCacheKeyResolver = object : CacheKeyResolver() {
    override fun fromFieldRecordSet(field: ResponseField, recordSet: Map<String, Any>): CacheKey {
        val id = recordSet["id"] as? String
        val type = recordSet["__typename"] as? String
        // Objects lacking an id or __typename get no key and are stored under their response path
        // instead.
        return if (id != null && type != null) CacheKey.from("$type:$id") else CacheKey.NO_KEY
    }

    // No key comes from arguments, so a query is never answered from the cache by an id variable
    // alone.
    override fun fromFieldArguments(field: ResponseField, variables: Operation.Variables): CacheKey =
        CacheKey.NO_KEY
}
