/*
 * Adds hex-string decoding, which subclasses must supply, and encoding, which yields an empty
 * string unless overridden.
 */
package com.alvitia.rentaren.device_configuration

abstract class WDConfiguration: DeviceConfiguration {
    constructor() : super()
    constructor(data: String):this() {
        updateFromHex(data)
    }

    abstract fun updateFromHex(data: String)
    open fun toHexString(): String {
        return ""
    }
}
