package com.renmedex.networking.services

/**
 * No connector has the EVSE id asked for; msg is the server's message, if it sent one.
 */
class ConnectorNotFoundException(val msg: String?) : Exception(msg)
