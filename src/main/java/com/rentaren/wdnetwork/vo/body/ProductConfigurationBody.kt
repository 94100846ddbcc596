/*
 * Request body pairing a product id with its DeviceConfiguration.
 */
package com.rentaren.wdnetwork.vo.body

import com.rentaren.common.vo.models.DeviceConfiguration

data class ProductConfigurationBody(
    val product_id: Int,
    val configuration: DeviceConfiguration
)
