/*
 * Parses a Retrofit response's error body as JSON into T, yielding null when there is no error
 * body or parsing throws.
 */
package com.rentaren.wdnetwork.extensions

import com.google.gson.Gson
import retrofit2.Response

inline fun <reified T : Any> Response<*>.parseErrJsonResponse(): T? {
    val gson = Gson()
    val json = errorBody()?.string()
    return json?.let {
        try {
            gson.fromJson(json)
        } catch (ex: Exception) {
            null
        }
    }
}
