/*
 * WMot2Configuration holds device settings and converts them to and from a fixed 30-character hex
 * string. Most fields take two hex characters, and each motor time takes four. updateFromHex and
 * toHexString use the same field order, so a string written by one reads back through the other.
 * motor and enabledRelays are not part of the hex string and change only through copy.
 */
package com.rentaren.common.vo.models

class WMot2Configuration: WDConfiguration() {

    /**
     * updateFromHex writes both indices of relays in place, so the list must keep at least two
     * entries.
     */
    var relays = arrayListOf(3, 0)
    var module = true
    var digitalInput = false
    var vibrationTime = 10
    var vibrationNum = 3
    var vibrationSensitive = 0
    var motorForward = true
    var motorForwardTime = 3000
    var motorReverse = true
    var motorReverseTime = 1500
    var motor = true
    var powerMode = 0
    var enabledRelays = arrayListOf(true, false)


    /**
     * Any other configuration type is ignored and leaves this one unchanged.
     */
    override fun copy(newConfiguration: DeviceConfiguration) {
        if (newConfiguration is WMot2Configuration) {
            // The lists are copied, so later index writes change this configuration only.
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
            motor = newConfiguration.motor
            enabledRelays = ArrayList(newConfiguration.enabledRelays)
        }
    }

    override fun updateFromHex(data: String) {
        // Shorter input is ignored, and characters past the thirtieth are never read. Non-hex
        // characters make toInt(16) throw NumberFormatException.
        if (data.length >= 30) {
            relays[0] = data.substring(0, 2).toInt(16)
            relays[1] = data.substring(2, 4).toInt(16)
            // A flag byte is true only when it equals 1, so a value such as 02 reads as false.
            module = data.substring(4, 6).toInt(16) == 1
            digitalInput = data.substring(6, 8).toInt(16) == 1
            vibrationTime = data.substring(8, 10).toInt(16)
            vibrationNum = data.substring(10, 12).toInt(16)
            vibrationSensitive = data.substring(12, 14).toInt(16)
            motorForward = data.substring(14, 16).toInt(16) == 1
            motorForwardTime = data.substring(16, 20).toInt(16)
            motorReverse = data.substring(20, 22).toInt(16) == 1
            motorReverseTime = data.substring(22, 26).toInt(16)
            // Characters 26 to 28 are skipped here, and toHexString fills them with 00.
            powerMode = data.substring(28, 30).toInt(16)
        }
    }

    /**
     * With the default values the result is 030001000a0300010bb80105dc0000, which is 30
     * characters.
     */
    override fun toHexString(): String {
        var textHex = ""

        // Missing relay entries are skipped, which makes the string shorter than the 30 characters
        // updateFromHex requires.
        if (relays.size > 0) { textHex += relays[0].toString(16).padStart(2, '0') }
        if (relays.size > 1) { textHex += relays[1].toString(16).padStart(2, '0') }

        textHex += (if (module) "1" else "0").padStart(2, '0')
        textHex += (if (digitalInput) "1" else "0").padStart(2, '0')
        textHex += vibrationTime.toString(16).padStart(2, '0')
        textHex += vibrationNum.toString(16).padStart(2, '0')
        textHex += vibrationSensitive.toString(16).padStart(2, '0')
        textHex += (if (motorForward) "1" else "0").padStart(2, '0')
        // padStart never truncates, so a time above 65535 or a byte field above 255 makes the
        // output longer and shifts every later field.
        textHex += motorForwardTime.toString(16).padStart(4, '0')
        textHex += (if (motorReverse) "1" else "0").padStart(2, '0')
        textHex += motorReverseTime.toString(16).padStart(4, '0')
        textHex += "00"
        textHex += powerMode.toString(16).padStart(2, '0')

        return textHex
    }

}
