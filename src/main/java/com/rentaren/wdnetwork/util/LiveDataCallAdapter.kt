/*
 * Adapts a Retrofit Call to a LiveData for LiveDataCallAdapterFactory, which passes the body type
 * in as responseType; results go out through postValue, so they can be delivered from any thread.
 */
package com.rentaren.wdnetwork.util

import androidx.lifecycle.LiveData
import com.rentaren.wdnetwork.api.ApiResponse
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Sends the call once, when the LiveData first gets an active observer, and posts its outcome as
 * an ApiResponse.
 */
class LiveDataCallAdapter<R>(private val responseType: Type) :
    CallAdapter<R, LiveData<ApiResponse<R>>> {

    override fun responseType() = responseType

    override fun adapt(call: Call<R>): LiveData<ApiResponse<R>> {
        return object : LiveData<ApiResponse<R>>() {
            /**
             * compareAndSet flips this only once, so a later reactivation never enqueues again; a
             * Retrofit Call cannot be executed twice.
             */
            private var started = AtomicBoolean(false)
            override fun onActive() {
                super.onActive()
                if (started.compareAndSet(false, true)) {
                    call.enqueue(object : Callback<R> {
                        // Every HTTP reply lands here, whatever its status code; only transport or
                        // conversion errors reach onFailure.
                        override fun onResponse(call: Call<R>, response: Response<R>) {
                            postValue(ApiResponse.create(response))
                        }

                        override fun onFailure(call: Call<R>, throwable: Throwable) {
                            postValue(ApiResponse.create(throwable))
                        }
                    })
                }
            }
        }
    }
}
