/*
 * Adds a name typed as WDTranslation instead of a plain string.
 */
package com.rentaren.common.vo.models

open class WDIdTranslatableName (
    var name: WDTranslation? = null
): WDIdModel()
