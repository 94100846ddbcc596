/*
 * Looks up assignment info for a lock QR string and returns the server reply as LiveData of a
 * Resource. The reply comes from a NetworkBoundResource whose createCall forwards to the injected
 * InstallerService.
 */
package com.alvitia.rentaren.repository

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import com.alvitia.rentaren.api.InstallerService
import com.alvitia.rentaren.vo.body.installer.LockQrBody
import com.alvitia.rentaren.vo.installer.AssignInfoResponse
import com.rentaren.common.util.AppExecutors
import com.rentaren.wdnetwork.api.ApiResponse
import com.rentaren.wdnetwork.repository.NetworkBoundResource
import com.rentaren.wdnetwork.vo.Resource
import javax.inject.Inject

class InstallerRepository
@Inject
constructor(
    appExecutors: AppExecutors,
    internal val installerService: InstallerService
) {

    // Assigned from the constructor argument in init and handed to the resource built in
    // assignInfo.
    private val appExecutors: AppExecutors

    init {
        this.appExecutors = appExecutors
    }

    @MainThread
    fun assignInfo(
        lockQr: String
    ): LiveData<Resource<AssignInfoResponse>> {
        // The QR text goes into the body unchanged, and the same body is reused if createCall runs
        // more than once.
        val body = LockQrBody(lockQr)

        return object : NetworkBoundResource<AssignInfoResponse>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<AssignInfoResponse>> {
                return installerService.assignInfo(body)
            }
        }.asLiveData()
    }
}
