/*
 * Declares Retrofit POST endpoints for product data: uploading a configuration, uploading a
 * battery value, and fetching assignment info from a QR body. Each returns a LiveData emitting an
 * ApiResponse, and the two uploads share StatusResponse as their result type.
 */
package com.rentaren.wdconnectivity.api

import androidx.lifecycle.LiveData
import com.rentaren.wdnetwork.api.ApiResponse
import com.rentaren.wdnetwork.vo.body.ProductBatteryBody
import com.rentaren.wdnetwork.vo.body.ProductByQRBody
import com.rentaren.wdnetwork.vo.body.ProductConfigurationBody
import com.rentaren.wdnetwork.vo.response.ProductAssignInfo
import com.rentaren.wdnetwork.vo.response.StatusResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface ProductsService {

    @POST("products/configuration")
    fun sendConfiguration(
        @Body productConfigurationBody: ProductConfigurationBody
    ): LiveData<ApiResponse<StatusResponse>>

    @POST("products/set-battery")
    fun sendBattery(
        @Body productBatteryBody: ProductBatteryBody
    ): LiveData<ApiResponse<StatusResponse>>

    /**
     * Posts to the installer path rather than products, even though it sits in this interface.
     */
    @POST("installer/assign-info")
    fun getProductByQR(
        @Body productByQRBody: ProductByQRBody
    ): LiveData<ApiResponse<ProductAssignInfo>>
}
