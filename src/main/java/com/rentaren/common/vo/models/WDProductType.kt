/*
 * Describes a product type by its key string, with an optional translated name and description.
 * WDProduct compares keys against these constants to pick behaviour and configuration parsing.
 */
package com.rentaren.common.vo.models

open class WDProductType(var id: Int = 0, var key: String, open var name: WDTranslation ? = null,
                         var description: WDTranslation ? = null) {
    companion object {
        const val DEV_TYPE_WKNOB = "wKnob"
        const val DEV_TYPE_WMOT = "wMot"
        const val DEV_TYPE_WMOT2 = "wMot2"
        const val DEV_TYPE_WOKU_OLD = "wOkuOld"
        const val DEV_TYPE_WOKU = "wOku"
        const val DEV_TYPE_WGRAVITY = "wGravity"
        const val DEV_TYPE_WECO = "wDoorE"
        const val DEV_TYPE_WPORTER = "wPorter"
    }
}
