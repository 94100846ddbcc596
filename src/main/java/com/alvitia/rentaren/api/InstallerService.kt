/*
 * Retrofit endpoint that posts a lock QR body to installer/assign-info and returns the assignment
 * info as observable LiveData.
 */
package com.alvitia.rentaren.api

import androidx.lifecycle.LiveData

import com.alvitia.rentaren.vo.body.installer.LockQrBody
import com.alvitia.rentaren.vo.installer.AssignInfoResponse
import com.rentaren.wdnetwork.api.ApiResponse

import retrofit2.http.Body
import retrofit2.http.POST

interface InstallerService {
    //
    // Installer
    //
    @POST("installer/assign-info")
    fun assignInfo(@Body body: LockQrBody): LiveData<ApiResponse<AssignInfoResponse>>
}
