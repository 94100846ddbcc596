/*
 * Request body whose gateway and product fields are all optional and default to null when omitted.
 */
package com.alvitia.rentaren.vo.body

data class LinkProductBody(
        val gateway_id: Int? = null,
        val product_qr: String? = null,
        val product_id: Int? = null,
        val gateway_qr: String? = null
)
