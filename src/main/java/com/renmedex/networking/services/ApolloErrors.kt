package com.renmedex.networking.services

import com.apollographql.apollo.api.Error
import com.apollographql.apollo.api.Response
import com.renmedex.model.exception.NetworkingException

/**
 * The GraphQL error as an exception with its message, and the code from its extensions where the
 * server sent one.
 */
fun Error.toException(): NetworkingException = NetworkingException(
    message(),
    null,
    (customAttributes()["extensions"] as? Map<*, *>)?.get("code")?.toString()
)

/**
 * The response's data; without data its first error is thrown, or a NetworkingException when it
 * has none.
 */
internal fun <T> Response<T>.dataOrThrow(): T = data()
    ?: throw errors().orEmpty().firstOrNull()?.toException()
        ?: NetworkingException("Undefined Apollo-Error", null)
