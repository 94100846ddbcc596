package com.alvitia.rentaren.ui.gateway

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.alvitia.rentaren.repository.GatewayRepository
import com.alvitia.rentaren.vo.body.LinkProductBody
import com.rentaren.common.util.AppExecutors
import com.rentaren.common.util.PreferenceHelper
import com.rentaren.wdnetwork.vo.Resource
import com.rentaren.wdnetwork.vo.response.StatusResponse

import javax.inject.Inject

/**
 * ViewModel for linking a product to a gateway.
 */
class LinkProductViewModel @Inject constructor(
        private val preferenceHelper: PreferenceHelper,
        private val gatewayRepository: GatewayRepository,
        private val appExecutors: AppExecutors) : ViewModel() {

    /**
     * Links the product with the given QR to the gateway (gateways/set-product).
     */
    fun linkProduct(gatewayId: Int, productQr: String): LiveData<Resource<StatusResponse>> =
            gatewayRepository.linkProduct(LinkProductBody(gateway_id = gatewayId, product_qr = productQr))
}
