package com.renmedex.model.data

/**
 * State of a load: [data] is the request's own data, [Success.value] the loaded result.
 */
sealed class Resource<out A, out B> {
    abstract val data: A

    /**
     * Loading and Error carry no value. Only Success has a B.
     */
    data class Loading<out A>(override val data: A) : Resource<A, Nothing>()

    data class Success<out A, out B>(override val data: A, val value: B) : Resource<A, B>()

    data class Error<out A>(override val data: A, val error: Throwable) : Resource<A, Nothing>()
}
