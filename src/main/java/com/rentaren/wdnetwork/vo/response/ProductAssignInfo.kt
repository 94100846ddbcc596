/*
 * Status response, defaulting to ko, with an optional product and installed flag.
 */
package com.rentaren.wdnetwork.vo.response

import com.rentaren.common.vo.models.WDProduct

/**
 * PRODUCT - ASSIGN INFO
 */
class ProductAssignInfo : StatusResponse() {
    var product: WDProduct? = null
    var installed: Boolean = false
}
