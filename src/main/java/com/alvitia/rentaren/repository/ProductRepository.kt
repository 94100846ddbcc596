/*
 * Sends a QR code and MAC address pair to the product service to assign the MAC, and returns the
 * status reply as LiveData of a Resource.
 */
package com.alvitia.rentaren.repository

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import com.alvitia.rentaren.api.ProductService
import com.alvitia.rentaren.vo.body.product.AssignMacBody
import com.rentaren.common.util.AppExecutors
import com.rentaren.wdnetwork.api.ApiResponse
import com.rentaren.wdnetwork.repository.NetworkBoundResource
import com.rentaren.wdnetwork.vo.Resource
import com.rentaren.wdnetwork.vo.response.StatusResponse
import javax.inject.Inject

class ProductRepository
@Inject
constructor(
    appExecutors: AppExecutors,
    internal val productService: ProductService
) {

    // Assigned from the constructor argument in init and handed to the resource built in
    // assignMac.
    private val appExecutors: AppExecutors

    init {
        this.appExecutors = appExecutors
    }


    @MainThread
    fun assignMac(
        qr: String,
        mac: String
    ): LiveData<Resource<StatusResponse>> {
        // Both strings go into one body as given, QR first and MAC second, and neither is checked
        // for format here.
        val body = AssignMacBody(qr, mac)

        return object : NetworkBoundResource<StatusResponse>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<StatusResponse>> {
                return productService.assignMac(body)
            }
        }.asLiveData()
    }
}
