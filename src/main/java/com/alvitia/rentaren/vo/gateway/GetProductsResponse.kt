/*
 * Carries a product list on top of the inherited StatusResponse fields.
 */
package com.alvitia.rentaren.vo.gateway

import com.alvitia.rentaren.json_objects.Product
import com.rentaren.wdnetwork.vo.response.StatusResponse

class GetProductsResponse(
	val products: ArrayList<Product>
) : StatusResponse()
