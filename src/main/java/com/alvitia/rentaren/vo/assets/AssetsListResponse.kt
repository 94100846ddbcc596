/*
 * Status response that adds a mutable asset list, which starts empty rather than null.
 */
package com.alvitia.rentaren.vo.assets

import com.alvitia.rentaren.json_objects.Asset
import com.rentaren.wdnetwork.vo.response.StatusResponse

class AssetsListResponse : StatusResponse() {
    val assets = ArrayList<Asset>()
}
