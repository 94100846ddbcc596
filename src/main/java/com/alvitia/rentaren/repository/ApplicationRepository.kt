/*
 * Fetches application information for a package name from the server and exposes it as LiveData of
 * a Resource. Each call wraps the name in a request body and builds an anonymous
 * NetworkBoundResource whose createCall forwards that body to the injected ApplicationService.
 */
package com.alvitia.rentaren.repository

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import com.alvitia.rentaren.api.ApplicationService
import com.alvitia.rentaren.vo.application.ApplicationInfoResponse
import com.alvitia.rentaren.vo.body.ApplicationInfoBody
import com.rentaren.common.util.AppExecutors
import com.rentaren.wdnetwork.api.ApiResponse
import com.rentaren.wdnetwork.repository.NetworkBoundResource
import com.rentaren.wdnetwork.vo.Resource
import javax.inject.Inject

class ApplicationRepository
@Inject
constructor(
    appExecutors: AppExecutors,
    internal val applicationService: ApplicationService
) {

    // Assigned from the constructor argument in init and passed to each resource built by
    // information.
    private val appExecutors: AppExecutors

    init {
        this.appExecutors = appExecutors
    }

    @MainThread
    fun information(
        packageName: String
    ): LiveData<Resource<ApplicationInfoResponse>> {
        val body = ApplicationInfoBody(packageName)

        // A new resource is built on every call, so separate calls never share a LiveData;
        // createCall always sends the same captured body.
        return object : NetworkBoundResource<ApplicationInfoResponse>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<ApplicationInfoResponse>> {
                return applicationService.information(body)
            }
        }.asLiveData()
    }
}
