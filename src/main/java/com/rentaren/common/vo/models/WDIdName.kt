/*
 * Adds a plain-string name to the id model, null when absent.
 */
package com.rentaren.common.vo.models

open class WDIdName (
    var name: String? = null
): WDIdModel()
