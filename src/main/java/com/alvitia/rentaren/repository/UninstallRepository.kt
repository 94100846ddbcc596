/*
 * Fetches the assets list as LiveData of a Resource; here the executors and the service are
 * private constructor properties with no init block.
 */
package com.alvitia.rentaren.repository

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import com.alvitia.rentaren.api.UninstallService
import com.alvitia.rentaren.vo.assets.AssetsListResponse
import com.rentaren.common.util.AppExecutors
import com.rentaren.wdnetwork.api.ApiResponse
import com.rentaren.wdnetwork.repository.NetworkBoundResource
import com.rentaren.wdnetwork.vo.Resource
import javax.inject.Inject

class UninstallRepository
@Inject
constructor(
    private val appExecutors: AppExecutors,
    private val uninstallService: UninstallService
) {


    // Takes no arguments, so createCall calls the service's list with no request body, and each
    // call builds its own resource.
    @MainThread
    fun list(
    ): LiveData<Resource<AssetsListResponse>> {

        return object : NetworkBoundResource<AssetsListResponse>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<AssetsListResponse>> {
                return uninstallService.list()
            }
        }.asLiveData()
    }
}
