/*
 * A closed set of failures as exceptions, so callers can throw them and match each case
 * exhaustively with when.
 */
package com.velsara.app.core.network

sealed class ApiError(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    /**
     * Only Network carries a cause; every other case passes just a message.
     */
    data class Network(val details: String, override val cause: Throwable? = null) : ApiError(details, cause)
    /**
     * Unauthorized and Locked are singletons with fixed messages.
     */
    data object Unauthorized : ApiError("Ulgama giri\u0148 (Unauthorized)")
    data class Forbidden(val details: String = "Rugsat berilmedi") : ApiError(details)
    data object Locked : ApiError("Locked")
    data class NotFound(val details: String = "Tapylmady") : ApiError(details)
    data class PasswordNotSet(val details: String) : ApiError(details)
    data class ParentPasswordNotSet(val details: String) : ApiError(details)
    data class Server(val details: String) : ApiError(details)
    data class Unknown(val details: String) : ApiError(details)
}
