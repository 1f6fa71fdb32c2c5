package com.renmedex.app.base.auth

/** State of a request sent to the server. */
sealed class SendStatus {
    object Loading : SendStatus()
    object Success : SendStatus()
    /**
     * The only state with data: the failure that ended the request.
     */
    data class Error(val error: Throwable) : SendStatus()
}
