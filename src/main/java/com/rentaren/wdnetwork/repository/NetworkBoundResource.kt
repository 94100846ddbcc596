/*
 * Turns one network call into LiveData of Resource, starting at loading and settling on the first
 * ApiResponse the call emits. Constructing an instance starts the call, so a subclass supplies
 * only createCall and may override onFetchFailed. The result mediator listens to the call's
 * LiveData and detaches after one emission. Success and empty replies become success, with empty
 * carrying null data; errors become error, keeping the error body.
 */
package com.rentaren.wdnetwork.repository

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.rentaren.common.util.AppExecutors
import com.rentaren.wdnetwork.api.ApiEmptyResponse
import com.rentaren.wdnetwork.api.ApiErrorResponse
import com.rentaren.wdnetwork.api.ApiResponse
import com.rentaren.wdnetwork.api.ApiSuccessResponse
import com.rentaren.wdnetwork.vo.Resource

/**
 * A generic class that provides a resource fetched from the network.
 * @param <RequestType>
</RequestType> */
abstract class NetworkBoundResource<RequestType>
@MainThread constructor(private val appExecutors: AppExecutors) {

    // Called to create the API call.
    @MainThread
    protected abstract fun createCall(): LiveData<ApiResponse<RequestType>>

    // Called when the fetch fails.
    @MainThread
    protected open fun onFetchFailed() {}

    /**
     * Owned here and handed out read-only through asLiveData; every state change goes through
     * setValue.
     */
    private val result = MediatorLiveData<Resource<RequestType>>()

    /**
     * Runs in the base constructor, before any subclass property is initialized, so createCall
     * must not depend on subclass state.
     */
    init {
        result.value = Resource.loading(null)
        fetchFromNetwork()
    }

    /**
     * Skips the write when the new Resource equals the current one, so observers are not notified
     * again of the same state.
     */
    @MainThread
    internal fun setValue(newValue: Resource<out RequestType>) {
        if (result.value != newValue) {
            result.value = newValue
        }
    }

    private fun fetchFromNetwork() {
        val apiResponse = createCall()

        // Removing the source on its first emission means each instance handles only one
        // ApiResponse.
        result.addSource(apiResponse) { response ->
            result.removeSource(apiResponse)
            when (response) {
                is ApiSuccessResponse -> {
                    appExecutors.mainThread.execute {
                        setValue(Resource.success(response.body))
                    }
                }
                is ApiEmptyResponse -> {
                    appExecutors.mainThread.execute {
                        setValue(
                            Resource.success(
                                null
                            )
                        )
                    }
                }
                is ApiErrorResponse -> {
                    // Unlike the success branches, the error is set at once inside the observer
                    // callback instead of being posted through the main-thread executor.
                    onFetchFailed()
                    setValue(
                        Resource.error(
                            response.error,
                            response.body
                        )
                    )
                }
            }
        }
    }

    fun asLiveData(): LiveData<Resource<RequestType>> {
        return result
    }

    @WorkerThread
    protected open fun processResponse(response: ApiSuccessResponse<RequestType>): RequestType {
        return response.body
    }
}
