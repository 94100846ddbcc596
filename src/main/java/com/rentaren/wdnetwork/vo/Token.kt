package com.rentaren.wdnetwork.vo

/**
 * OAuth token reply: expires_in is in seconds as sent by the server; error is set instead of the
 * tokens when the server refuses the request.
 */
data class Token(
    val token_type: String?,
    val expires_in: Long?,
    val access_token: String?,
    val refresh_token: String?,
    val error: String? = null
)
