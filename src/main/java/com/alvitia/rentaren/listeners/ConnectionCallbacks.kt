/*
 * Declares four callbacks covering connection setup, timeout, loss and state changes.
 */
package com.alvitia.rentaren.listeners

interface ConnectionCallbacks {

    fun connectionEstablished()

    fun connectionTimeout()

    fun connectionLost()

    fun onConnectionStateChanged(state: Int, productType: String)
}
