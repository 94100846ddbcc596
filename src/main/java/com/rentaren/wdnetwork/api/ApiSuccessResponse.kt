package com.rentaren.wdnetwork.api

/**
 * A successful response with a body; linkHeader is the raw "link" header, if any.
 */
data class ApiSuccessResponse<T>(val body: T, val linkHeader: String?) : ApiResponse<T>()
