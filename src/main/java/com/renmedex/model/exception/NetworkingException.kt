package com.renmedex.model.exception

/**
 * A failed server call; errorCode is the server's error code where it sent one.
 */
class NetworkingException(
    message: String?,
    cause: Throwable?,
    val errorCode: String? = null
) : Exception(message, cause)
