package com.rentaren.wdnetwork.api

/**
 * Definition of the Client Manager Object
 */
class ClientManager {

    companion object {
        /**
         * Null until the first ApiClient is constructed.
         */
        var API_CLIENT_INSTANCE: ApiClient? = null
    }
}
