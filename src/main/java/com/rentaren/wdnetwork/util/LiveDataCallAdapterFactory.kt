package com.rentaren.wdnetwork.util

import androidx.lifecycle.LiveData
import com.rentaren.wdnetwork.api.ApiResponse
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Lets service methods return LiveData<ApiResponse<T>>; other return types are left to the other
 * factories.
 */
class LiveDataCallAdapterFactory : CallAdapter.Factory() {
    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // Returning null lets Retrofit try the next factory.
        if (getRawType(returnType) != LiveData::class.java) {
            return null
        }
        // LiveData<ApiResponse<T>>: the body type is T
        val observableType = getParameterUpperBound(0, returnType as ParameterizedType)
        // Both levels must be parameterized, e.g. LiveData<ApiResponse<User>> gives User.
        val bodyType = getParameterUpperBound(0, observableType as ParameterizedType)
        return LiveDataCallAdapter<Any>(bodyType)
    }
}
