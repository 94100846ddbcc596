/*
 * Asset type with a key; the generated equality compares only key, not id or name.
 */
package com.rentaren.common.vo.models

data class WDAssetType (
    var key: String
): WDIdTranslatableName()
