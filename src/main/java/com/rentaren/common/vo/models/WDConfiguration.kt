/*
 * Configuration parsed from a hex string: the data constructor calls the subclass's updateFromHex,
 * and toHexString defaults to empty.
 */
package com.rentaren.common.vo.models

abstract class WDConfiguration: DeviceConfiguration {

    constructor(): super()

    constructor(data: String) : this() {
        updateFromHex(data)
    }

    open fun toHexString(): String {
        return ""
    }

    abstract fun updateFromHex(data: String)
}
