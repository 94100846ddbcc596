/*
 * Request body that pairs a board_qr string with a mac string, both of which are required.
 */
package com.alvitia.rentaren.vo.body.product

data class AssignMacBody(
        val board_qr: String,
        val mac: String
)
