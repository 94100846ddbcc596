/*
 * Retrofit endpoints for gateways: one links a product to a gateway, and the other lists the
 * products for a gateway id.
 */
package com.alvitia.rentaren.api

import androidx.lifecycle.LiveData

import com.alvitia.rentaren.vo.body.GatewayIdBody
import com.alvitia.rentaren.vo.body.LinkProductBody
import com.alvitia.rentaren.vo.gateway.GetProductsResponse
import com.rentaren.wdnetwork.api.ApiResponse
import com.rentaren.wdnetwork.vo.response.StatusResponse

import retrofit2.http.Body
import retrofit2.http.POST

interface GatewayService {
    //
    // Gateways
    //
    @POST("gateways/set-product")
    fun linkProduct(@Body body: LinkProductBody): LiveData<ApiResponse<StatusResponse>>

    @POST("gateways/get-products")
    fun getProducts(@Body body: GatewayIdBody): LiveData<ApiResponse<GetProductsResponse>>
}
