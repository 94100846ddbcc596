/*
 * Wraps three product endpoints: each method turns a request body into a service call, which
 * NetworkBoundResource runs with the injected executors and exposes as LiveData of Resource. This
 * class keeps no state of its own, so the methods need no call order.
 */
package com.rentaren.wdconnectivity.repository

import androidx.lifecycle.LiveData

import com.rentaren.common.util.AppExecutors
import com.rentaren.wdconnectivity.api.ProductsService
import com.rentaren.wdnetwork.repository.NetworkBoundResource
import com.rentaren.wdnetwork.vo.Resource
import com.rentaren.wdnetwork.vo.body.ProductBatteryBody
import com.rentaren.wdnetwork.vo.body.ProductByQRBody
import com.rentaren.wdnetwork.vo.body.ProductConfigurationBody
import com.rentaren.wdnetwork.vo.response.ProductAssignInfo
import com.rentaren.wdnetwork.vo.response.StatusResponse

import javax.inject.Inject

@Open
class ProductRepository @Inject constructor(
    private val appExecutors: AppExecutors,
    private val productsService: ProductsService
) {

    fun sendConfiguration(productConfigurationBody: ProductConfigurationBody) : LiveData<Resource<StatusResponse>> {
        // Each call builds a new anonymous resource with its own LiveData, and nothing is cached
        // here.
        return object : NetworkBoundResource<StatusResponse>(appExecutors) {
            override fun createCall() = productsService.sendConfiguration(productConfigurationBody)
        }.asLiveData()
    }

    fun sendBattery(productBatteryBody: ProductBatteryBody) : LiveData<Resource<StatusResponse>> {
        return object : NetworkBoundResource<StatusResponse>(appExecutors) {
            override fun createCall() = productsService.sendBattery(productBatteryBody)
        }.asLiveData()
    }

    fun getProductByQR(productByQRBody: ProductByQRBody) : LiveData<Resource<ProductAssignInfo>> {
        // Unlike the two send methods, this yields a ProductAssignInfo rather than a
        // StatusResponse.
        return object : NetworkBoundResource<ProductAssignInfo>(appExecutors) {
            override fun createCall() = productsService.getProductByQR(productByQRBody)
        }.asLiveData()
    }
}
