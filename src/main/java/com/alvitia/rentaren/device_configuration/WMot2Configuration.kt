/*
 * Holds motor-module settings and converts them to and from a 30-character hex string of two- or
 * four-digit fields, most significant digit first. updateFromHex reads the fields at fixed offsets
 * and toHexString writes them in the same order, so the two layouts must change together. copy
 * takes most settings from another instance of this class.
 */
package com.alvitia.rentaren.device_configuration

class WMot2Configuration: WDConfiguration() {
    var relays = arrayListOf(3,0)
    var module = true
    var digitalInput = false
    var vibrationTime = 10
    var vibrationNum = 3
    var vibrationSensitive = 0
    var motorForward = true
    var motorForwardTime = 3000
    var motorReverse = true
    var motorReverseTime = 1500
    var powerMode = 0
    var motor = true
    var enabledRelays : ArrayList<Boolean> = arrayListOf(true,false);
    
    /**
     * Only input of at least 30 characters is read, and shorter input leaves every field
     * unchanged. Fields are parsed in order, so a non-hex pair throws partway through and leaves
     * the earlier fields already updated. A boolean is true only when its pair is exactly 1.
     */
    override fun updateFromHex(data: String) {
        if (data.length >= 30) {
            relays[0] = data.substring(0,2).toInt(16)
            relays[1] = data.substring(2,4).toInt(16)
            module = data.substring(4,6).toInt(16) == 1
            digitalInput = data.substring(6,8).toInt(16) == 1
            vibrationTime = data.substring(8, 10).toInt(16)
            vibrationNum = data.substring(10, 12).toInt(16)
            vibrationSensitive = data.substring(12, 14).toInt(16)
            motorForward = data.substring(14, 16).toInt(16) == 1
            motorForwardTime = data.substring(16, 20).toInt(16)
            motorReverse = data.substring(20, 22).toInt(16) == 1
            motorReverseTime = data.substring(22, 26).toInt(16)
            // characters 26..28 are skipped
            powerMode = data.substring(28, 30).toInt(16)

        }
    }

    /**
     * Gives relays a fresh list so the two instances do not share it, and ignores any other
     * configuration type.
     */
    override fun copy(newConfiguration: DeviceConfiguration) {
        if (newConfiguration is WMot2Configuration) {
            relays = ArrayList(newConfiguration.relays)
            module = newConfiguration.module
            digitalInput = newConfiguration.digitalInput
            vibrationTime = newConfiguration.vibrationTime
            vibrationNum = newConfiguration.vibrationNum
            vibrationSensitive = newConfiguration.vibrationSensitive
            motorForward = newConfiguration.motorForward
            motorForwardTime = newConfiguration.motorForwardTime
            motorReverse = newConfiguration.motorReverse
            motorReverseTime = newConfiguration.motorReverseTime
            powerMode = newConfiguration.powerMode
        }
    }

    /**
     * With the defaults this gives 0300 01 00 0a 03 00 01 0bb8 01 05dc 00 00, which is 30
     * characters. Each value must fit its width, 0..255 or 0..65535, to keep the offsets aligned.
     */
    override fun toHexString(): String {
        var string : String = ""
        if (relays.size > 0) {
            string += relays[0].toString(16).padStart(2, '0')
        }
        if (relays.size > 1) {
            string += relays[1].toString(16).padStart(2, '0')
        }
        string += (if (module) "1" else "0").padStart(2, '0')
        string += (if (digitalInput) "1" else "0").padStart(2, '0')
        string += vibrationTime.toString(16).padStart(2, '0')
        string += vibrationNum.toString(16).padStart(2, '0')
        string += vibrationSensitive.toString(16).padStart(2, '0')
        string += (if (motorForward) "1" else "0").padStart(2, '0')
        string += motorForwardTime.toString(16).padStart(4, '0')
        string += (if (motorReverse) "1" else "0").padStart(2, '0')
        string += motorReverseTime.toString(16).padStart(4, '0')
        // filler byte, not read back by updateFromHex
        string += "00"
        string += powerMode.toString(16).padStart(2, '0')
        return string
    }
}
