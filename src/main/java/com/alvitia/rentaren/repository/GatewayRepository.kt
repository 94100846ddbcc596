/*
 * Wraps two gateway API calls, linking a product and listing a gateway's products, and returns
 * each reply as LiveData of a Resource. Both methods build a fresh anonymous NetworkBoundResource
 * whose createCall forwards to the injected GatewayService, using the executors stored at
 * construction.
 */
package com.alvitia.rentaren.repository

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import com.alvitia.rentaren.api.GatewayService
import com.alvitia.rentaren.vo.body.GatewayIdBody
import com.alvitia.rentaren.vo.body.LinkProductBody
import com.alvitia.rentaren.vo.gateway.GetProductsResponse
import com.rentaren.common.util.AppExecutors
import com.rentaren.wdnetwork.api.ApiResponse
import com.rentaren.wdnetwork.repository.NetworkBoundResource
import com.rentaren.wdnetwork.vo.Resource
import com.rentaren.wdnetwork.vo.response.StatusResponse
import javax.inject.Inject

class GatewayRepository
@Inject
constructor(
    appExecutors: AppExecutors,
    internal val gatewayService: GatewayService
) {

    // Assigned from the constructor argument in init and shared by both resource builders below.
    private val appExecutors: AppExecutors

    init {
        this.appExecutors = appExecutors
    }


    // The caller's body is forwarded unchanged, and nothing is checked here.
    @MainThread
    fun linkProduct(
        body: LinkProductBody
    ): LiveData<Resource<StatusResponse>> {

        return object : NetworkBoundResource<StatusResponse>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<StatusResponse>> {
                return gatewayService.linkProduct(body)
            }
        }.asLiveData()
    }

    @MainThread
    fun getProducts(
        gatewayId: Int
    ): LiveData<Resource<GetProductsResponse>> {
        // Wraps the integer id in the request body that the service method takes.
        val body = GatewayIdBody(gatewayId)

        return object : NetworkBoundResource<GetProductsResponse>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<GetProductsResponse>> {
                return gatewayService.getProducts(body)
            }
        }.asLiveData()
    }
}
