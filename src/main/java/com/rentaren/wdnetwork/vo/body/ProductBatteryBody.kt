package com.rentaren.wdnetwork.vo.body

/**
 * [PEM] Product Endpoints Models
 */

data class ProductBatteryBody(
    val product_id: Int,
    val battery: Int
)
