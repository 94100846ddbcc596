package com.rentaren.wdnetwork.api

import com.rentaren.wdnetwork.vo.ResponseError

/**
 * Code 800 marks a thrown exception rather than an HTTP status; body is the parsed reply of a 2xx
 * whose status is not ok.
 */
data class ApiErrorResponse<T>(val error: ResponseError, val body: T? = null) : ApiResponse<T>()
