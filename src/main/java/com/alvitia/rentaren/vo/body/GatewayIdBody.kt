/*
 * Request body that carries a single integer gateway_id, which is required and cannot be null.
 */
package com.alvitia.rentaren.vo.body

data class GatewayIdBody(
        val gateway_id: Int
)
