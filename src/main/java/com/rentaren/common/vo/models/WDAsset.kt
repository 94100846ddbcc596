/*
 * Asset record with address parts, coordinates and its products. The id and name come from
 * WDIdName, and floor, lat and lng default to zero.
 */
package com.rentaren.common.vo.models

import java.util.ArrayList

open class WDAsset (
    var nif: String? = null,
    var description: WDTranslation? = null,
    var meters: String? = null,
    var rooms: String? = null,
    var block: String? = null,
    var stair: String? = null,
    var floor: Int = 0,
    var door: String? = null,
    var lat: Float = 0F,
    var lng: Float = 0F,
    var asset_type: WDAssetType? = null,
    var products : ArrayList<WDProduct> = arrayListOf()
): WDIdName()
