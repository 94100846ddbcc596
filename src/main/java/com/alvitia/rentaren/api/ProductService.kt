/*
 * Retrofit endpoint that posts an AssignMacBody to products/assign-mac and observes only a
 * StatusResponse in return.
 */
package com.alvitia.rentaren.api

import androidx.lifecycle.LiveData

import com.alvitia.rentaren.vo.body.product.AssignMacBody
import com.rentaren.wdnetwork.api.ApiResponse
import com.rentaren.wdnetwork.vo.response.StatusResponse

import retrofit2.http.Body
import retrofit2.http.POST

interface ProductService {
    //
    // Products
    //
    @POST("products/assign-mac")
    fun assignMac(@Body body: AssignMacBody): LiveData<ApiResponse<StatusResponse>>
}
