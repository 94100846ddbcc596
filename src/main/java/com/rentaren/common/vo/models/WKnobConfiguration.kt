/*
 * Holds a set of settings and identity values for another device configuration, all given as
 * constructor defaults and mutable properties. copy overwrites this instance's values from another
 * instance of the same class. It is the only behaviour defined here beyond what
 * DeviceConfiguration provides.
 */
package com.rentaren.common.vo.models

class WKnobConfiguration(
    var isBuzzerOn: Boolean = false,
    var isNightModeOn: Boolean = false,
    var isSemiAutomaticModeOn: Boolean = false,
    var isMotorwayCCW: Boolean = false,
    var autoDisconnectionTime: Int = 9,
    var latchHoldTime: Int = 0,
    var secret: String = "",
    var deviceId: String = "11:22:33:44:BB:CC",
    var deviceKey: String = "",
    var counter: Int = 0,
    var lockOneRound: Boolean = false
) : DeviceConfiguration() {

    /**
     * Assigns all eleven properties from the source, including secret, deviceKey and counter. A
     * source of any other configuration type is ignored and nothing changes.
     */
    override fun copy(newConfiguration: DeviceConfiguration) {
        if (newConfiguration is WKnobConfiguration) {
            apply {
                isBuzzerOn = newConfiguration.isBuzzerOn
                isNightModeOn = newConfiguration.isNightModeOn
                isSemiAutomaticModeOn = newConfiguration.isSemiAutomaticModeOn
                isMotorwayCCW = newConfiguration.isMotorwayCCW
                autoDisconnectionTime = newConfiguration.autoDisconnectionTime
                latchHoldTime = newConfiguration.latchHoldTime
                secret = newConfiguration.secret
                deviceId = newConfiguration.deviceId
                deviceKey = newConfiguration.deviceKey
                counter = newConfiguration.counter
                lockOneRound = newConfiguration.lockOneRound
            }
        }
    }
}
