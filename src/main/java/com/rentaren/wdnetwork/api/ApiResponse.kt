/*
 * Maps a Retrofit Response or a Throwable to one of three results: ApiEmptyResponse,
 * ApiSuccessResponse with the body and link header, or ApiErrorResponse with a ResponseError.
 */
package com.rentaren.wdnetwork.api

import com.rentaren.wdnetwork.vo.ResponseError
import com.rentaren.wdnetwork.vo.response.StatusResponse

import retrofit2.Response

/**
 * Common class used by API responses.
 */
@Suppress("unused") // T is used in extending classes
sealed class ApiResponse<T> {
    companion object {
        fun <T> create(error: Throwable): ApiErrorResponse<T> {
            return ApiErrorResponse(ResponseError(800, error.message ?: "unknown error"))
        }

        fun <T> create(response: Response<T>): ApiResponse<T> {
            return if (response.isSuccessful) {
                val body = response.body()
                // A 2xx with a null body counts as empty, and so does any 204, even when a body
                // was parsed.
                if (body == null || response.code() == 204) {
                    ApiEmptyResponse()
                } else {
                    // Handle Response With StatusResponse in Body
                    if (body is StatusResponse && !body.isOk()) {
                        // If the StatusResponse carries no error of its own, the HTTP code is used
                        // instead, e.g. 200 with "unknown error".
                        ApiErrorResponse(body.error ?: ResponseError(response.code(), "unknown error"), body)
                    } else {
                        ApiSuccessResponse(
                                body = body,
                                linkHeader = response.headers()["link"])
                    }
                }
            } else {
                val msg = response.errorBody()?.string()
                // The error body text is preferred; an empty or absent one falls back to the HTTP
                // reason phrase.
                val errorMsg = if (msg.isNullOrEmpty()) {
                    response.message()
                } else {
                    msg
                }
                ApiErrorResponse(ResponseError(response.code(), errorMsg ?: "unknown error"))
            }
        }
    }
}
