/*
 * Holds one installed device and lazily turns its raw JSON configuration into a typed
 * configuration object chosen by the product type key. Reading deviceConfiguration runs a one-time
 * parse guarded by settingsChecked. deviceInfo reads that property, then caches a DeviceInfo built
 * from the record. The button helpers also read deviceConfiguration, so any of these reads can
 * start the parse.
 */
package com.rentaren.common.vo.models

import com.google.gson.Gson
import com.google.gson.JsonElement
import java.util.Calendar
import timber.log.Timber

open class WDProduct (var id: Int = 0, var name: String? = null,
                      var installed_at: Calendar? = null,
                      var user_id: Int = 0,
                      var mac: String? = null,
                      var board_qr: String? = null,
                      var lock_qr: String? = null,
                      var door_qr: String? = null,
                      var sigfox_device_id: Int = 0,
                      var challenge_secret: String? = null,
                      var challenge_secret2: String? = null,
                      var offline_access: Boolean = false,
                      open var product_type: WDProductType? = null,
                      var asset: WDAsset? = null,
                      var uninstallation: Boolean = false,
                      var configuration: JsonElement? = null,
                      var tcp_device: WDTcpDevice? = null ) {
    /**
     * Built on the first deviceInfo read and never rebuilt, so later changes to mac, id, asset or
     * the secrets do not reach it.
     */
    private var cachedDeviceInfo: DeviceInfo ? = null
    private var deviceConfigurationField: DeviceConfiguration? = null
    /**
     * Set after the first parse attempt, whether it succeeds or fails; only resetting it to false
     * lets a later read parse again.
     */
    var settingsChecked: Boolean = false

    val deviceInfo: DeviceInfo
        get() {
            cachedDeviceInfo?.let {
                return it
            } ?: run {
                // mac must be set before the first read or the !! throws; reading
                // deviceConfiguration here runs the parse first.
                cachedDeviceInfo =  DeviceInfo(mac!!, id, asset?.id, deviceConfiguration, challenge_secret, challenge_secret2)
                return cachedDeviceInfo!!
            }
        }

    var deviceConfiguration: DeviceConfiguration?
        set(value) {
            deviceConfigurationField = value
        }
        get() {
            checkConfiguration()
            return deviceConfigurationField
        }

    private fun checkConfiguration() {
        if (!settingsChecked && hasConfiguration()) {
            try {
                var json: String? = null
                if ( configuration != null ) {
                    json = configuration.toString()
                    // The configuration may arrive as a quoted JSON string with escaped quotes
                    if (json != null && json.startsWith("\"") && json.endsWith("\"")) {
                        Timber.i(json)
                        // For example, a configuration held as a JSON string prints as
                        // "{\"relays\":0}"; dropping the outer quotes and unescaping gives
                        // {"relays":0}, which Gson can read as an object.
                        json = json.substring(1, json.length - 1)
                        json = json.replace("\\\"", "\"")
                        Timber.i(json)
                    }
                }
                // A null configuration gives a default-constructed class for the type; otherwise
                // Gson fills the class for the first match among wKnob, wMot, wMot2 and wGravity.
                val settings = if (json == null)
                                 if ( isWKnob() ) WKnobConfiguration() else if (isWMot()) WMotConfiguration() else if (isWMot2()) WMot2Configuration() else if ( isWGravity() ) WGravityConfiguration() else DeviceConfiguration()
                               else
                                 if ( isWKnob() ) Gson().fromJson(json, WKnobConfiguration::class.java) else if (isWMot()) Gson().fromJson(json, WMotConfiguration::class.java) else if (isWMot2()) Gson().fromJson(json, WMot2Configuration::class.java) else if ( isWGravity() ) Gson().fromJson(json, WGravityConfiguration::class.java) else DeviceConfiguration()
                deviceConfiguration = settings

            } catch (e: Exception) {
                // A malformed payload only prints the trace; the field keeps its earlier value.
                e.printStackTrace()
            }
            settingsChecked = true
        }
    }

    fun hasConfiguration() = isWKnob() || isWMot() || isWMot2() || isWGravity()

    fun showCloseButton() : Boolean {
        // For wMot, the close button appears only when the parsed configuration reports zero
        // relays; after a failed parse the is-check is false.
        return isWKnob() || isWGravity() || ( isWMot() && deviceConfiguration is WMotConfiguration && ( deviceConfiguration as WMotConfiguration ).relays == 0 )
    }

    fun showStopButton() : Boolean {
        // Reads index 1 of seconds, so a wMot configuration with fewer than two entries throws
        // here.
        return ( isWMot() && deviceConfiguration is WMotConfiguration && ( deviceConfiguration as WMotConfiguration ).seconds.get(1) == 0 )
    }

    /**
     * The key "utopic" also counts as wKnob, so it gets the wKnob configuration and the close
     * button.
     */
    fun isWKnob() = product_type?.key == WDProductType.DEV_TYPE_WKNOB || product_type?.key == "utopic"
    fun isWMot() = product_type?.key == WDProductType.DEV_TYPE_WMOT
    fun isWMot2() = product_type?.key == WDProductType.DEV_TYPE_WMOT2
    fun isWGravity() = product_type?.key == WDProductType.DEV_TYPE_WGRAVITY
    fun isWOku() = product_type?.key == WDProductType.DEV_TYPE_WOKU
    fun isWEco() = product_type?.key == WDProductType.DEV_TYPE_WECO
    fun isWPorter() = product_type?.key == WDProductType.DEV_TYPE_WPORTER
}
