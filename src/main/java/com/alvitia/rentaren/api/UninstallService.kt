/*
 * Retrofit endpoint that lists uninstall assets, and whose POST carries no request body.
 */
package com.alvitia.rentaren.api

import androidx.lifecycle.LiveData

import com.alvitia.rentaren.vo.assets.AssetsListResponse
import com.rentaren.wdnetwork.api.ApiResponse

import retrofit2.http.POST

interface UninstallService {
    //
    // Uninstalls
    //
    @POST("uninstalls/list")
    fun list(): LiveData<ApiResponse<AssetsListResponse>>
}
