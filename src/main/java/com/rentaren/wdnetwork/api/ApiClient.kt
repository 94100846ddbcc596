package com.rentaren.wdnetwork.api

open class ApiClient(open val clientId: Int, open val clientSecret: String) {
    // Definition of properties
    var baseUrl = "https://cloud.vendor.example"
    /**
     * oauthRoute and apiRoute are built from baseUrl once; changing baseUrl afterwards leaves them
     * unchanged.
     */
    var oauthRoute: String = "$baseUrl/oauth/"

    /**
     * Definition of the base path of the api
     */
    var apiRoute: String = "$baseUrl/api/"

    @Suppress("PropertyName")
    var oauthBasic = true

    init {
        // Every new client replaces the shared instance, so the last one constructed wins.
        ClientManager.API_CLIENT_INSTANCE = this
    }

    /**
     * Get Client Id in Text
     */
    fun clientIdText() = clientId.toString()
}
