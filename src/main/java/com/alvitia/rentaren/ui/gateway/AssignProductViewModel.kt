package com.alvitia.rentaren.ui.gateway

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.alvitia.rentaren.json_objects.Product
import com.alvitia.rentaren.repository.GatewayRepository
import com.alvitia.rentaren.vo.gateway.GetProductsResponse
import com.rentaren.common.util.AppExecutors
import com.rentaren.common.util.PreferenceHelper
import com.rentaren.wdnetwork.vo.Resource

import javax.inject.Inject

/**
 * ViewModel for the list of products linked to a gateway; the list is bound to the screen through
 * assignedProducts.
 */
class AssignProductViewModel @Inject constructor(
        private val preferenceHelper: PreferenceHelper,
        private val gatewayRepository: GatewayRepository,
        private val appExecutors: AppExecutors) : ViewModel() {

    /**
     * Null until the first successful load. The activity writes it, and the "items" binding
     * adapter reads it.
     */
    val assignedProducts = MutableLiveData<List<Product>>()

    /**
     * The products linked to the gateway (gateways/get-products); each call starts a new request.
     */
    fun getProducts(gatewayId: Int): LiveData<Resource<GetProductsResponse>> =
            gatewayRepository.getProducts(gatewayId)
}
