/*
 * Root model carrying a numeric id, which is zero when not set.
 */
package com.rentaren.common.vo.models

open class WDIdModel (
    var id: Int = 0
)
