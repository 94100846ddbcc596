/*
 * Holds the settings for one device configuration and converts them to and from a hex string made
 * of two-character bytes. updateFromHex fills the fields from a device string. It also records in
 * firmwareVersion how many optional trailing bytes that string carried. toHexString writes the
 * same layout back and appends only the trailing bytes that the recorded version allows, so
 * decoding and then encoding keeps the same length.
 */
package com.rentaren.common.vo.models

class WGravityConfiguration() : WDConfiguration() {

    var autoClose: Boolean = true
    var autoLockBolt: Boolean = true
    var hasModule: Boolean = false
    var hasAlarm: Boolean = true
    var vibrationTimeCheck: Int = 10
    var vibrationNum: Int = 3
    var vibrationSensitive: Int = 0
    var lightDetection: Int = 15
    var productType: Char = 'B'
    private var firmwareVersion: Int = 1

    var autoOpen: Boolean = false

    // fw v3 add
    var autoCloseLowBattery: Boolean = false

    /**
     * Copies every public setting from another WGravityConfiguration, and any other configuration
     * type leaves this one unchanged. firmwareVersion is not copied, so the target keeps its own
     * encoded length.
     */
    override fun copy(newConfiguration: DeviceConfiguration) {
        if (newConfiguration is WGravityConfiguration) {
            apply {
                autoClose = newConfiguration.autoClose
                autoLockBolt = newConfiguration.autoLockBolt
                hasModule = newConfiguration.hasModule
                hasAlarm = newConfiguration.hasAlarm
                vibrationTimeCheck = newConfiguration.vibrationTimeCheck
                vibrationNum = newConfiguration.vibrationNum
                vibrationSensitive = newConfiguration.vibrationSensitive

                lightDetection = newConfiguration.lightDetection
                productType = newConfiguration.productType

                autoOpen = newConfiguration.autoOpen
                autoCloseLowBattery = newConfiguration.autoCloseLowBattery
            }
        }
    }

    override fun updateFromHex(data: String) {
        // Needs at least nine bytes (18 hex characters), and a shorter string changes nothing.
        // Each boolean byte is true only when it equals 1, so 02 reads as false.
        if (data.length >= 16 + 2) {
            autoClose = data.substring(0, 2).toInt(16) == 1
            autoLockBolt = data.substring(2, 4).toInt(16) == 1
            hasModule = data.substring(4, 6).toInt(16) == 1
            hasAlarm = data.substring(6, 8).toInt(16) == 1
            vibrationTimeCheck = data.substring(8, 10).toInt(16)
            vibrationNum = data.substring(10, 12).toInt(16)
            vibrationSensitive = data.substring(12, 14).toInt(16)

            lightDetection = data.substring(14, 16).toInt(16)
            // The ninth byte is taken as a character code, so 42 gives 'B'.
            productType = data.substring(16, 18).toInt(16).toChar()

            // fw v2, update wgravity version, note : don't wrap below in else
            if (data.length > 18) {
                firmwareVersion = 2
                autoOpen = data.substring(18, 20).toInt(16) == 1
            }

            // fw v3, update wgravity version
            if (data.length > 20) {
                firmwareVersion = 3
                // This byte is inverted: 00 means true.
                autoCloseLowBattery = data.substring(20, 22).toInt(16) == 0
            }
        }
    }

    override fun toHexString(): String {
        var str = ""
        // Booleans encode as 01 or 00, and numbers as lowercase hex padded to two characters, so
        // 10 becomes 0a. Values over 255 take more than two characters. With the defaults the
        // result is 010100010a03000f42, which is 18 characters long.
        str += (if(autoClose)"1" else "0").padStart(2, '0')
        str += (if(autoLockBolt) "1" else "0").padStart(2, '0')
        str += (if(hasModule) "1" else "0").padStart(2, '0')
        str += (if(hasAlarm) "1" else "0").padStart(2, '0')
        str += vibrationTimeCheck.toString(16).padStart(2, '0')
        str += vibrationNum.toString(16).padStart(2, '0')
        str += vibrationSensitive.toString(16).padStart(2, '0')

        str += lightDetection.toString(16).padStart(2, '0')
        str += productType.code.toString(16).padStart(2, '0')

        // The version starts at 1, so autoOpen is only sent after a decode that carried that byte.
        if (firmwareVersion >= 2) {
            str += (if(autoOpen) "1" else "0").padStart(2, '0')
        }

        //wgravity fw v3
        if(firmwareVersion >= 3){
            // Written inverted to match updateFromHex, so true becomes 00.
            str += (if(autoCloseLowBattery) "0" else "1").padStart(2, '0')
        }

        return str
    }

}
