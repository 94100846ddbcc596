/*
 * Request body that identifies a product by its lock QR string.
 */
package com.rentaren.wdnetwork.vo.body

data class ProductByQRBody(
    val lock_qr: String
)
