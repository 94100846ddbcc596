package com.rentaren.wdnetwork.api

import com.rentaren.wdnetwork.vo.ResponseError

/**
 * Code 800 marks a thrown exception rather than an HTTP status.
 */
data class ApiErrorResponse<T>(val error: ResponseError) : ApiResponse<T>()
