/*
 * Pairs one ProductModel with an installed flag, defaulting to false, plus the inherited
 * StatusResponse fields.
 */
package com.alvitia.rentaren.vo.installer

import com.alvitia.rentaren.vo.product.ProductModel
import com.rentaren.wdnetwork.vo.response.StatusResponse

class AssignInfoResponse (
	val product: ProductModel,
	val installed: Boolean = false
) : StatusResponse()
