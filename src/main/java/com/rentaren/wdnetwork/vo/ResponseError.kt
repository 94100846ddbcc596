package com.rentaren.wdnetwork.vo

/**
 * Error carried in a reply as "error": {"code", "msg"}, or built locally from an HTTP failure.
 */
data class ResponseError(
    val code: Int,
    val msg: String
)
