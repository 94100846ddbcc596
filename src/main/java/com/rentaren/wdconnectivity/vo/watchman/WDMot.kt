/*
 * Specializes a WDDevice whose settings are a WMotConfiguration exchanged under the identifier
 * "0000ff08". Every member works on deviceInfo.configuration. onChallengeEnd makes sure a
 * configuration exists before checking it. updateConfiguration merges or stores a new one and
 * writes it, and setSeconds edits one and writes it. allowClose and allowStop are read from it.
 */
package com.rentaren.wdconnectivity.vo.watchman

import android.content.Context

import androidx.lifecycle.LiveData

import com.rentaren.common.vo.models.DeviceConfiguration
import com.rentaren.common.vo.models.DeviceInfo
import com.rentaren.common.vo.models.WMotConfiguration
import com.rentaren.wdnetwork.vo.Resource
import com.rentaren.wdnetwork.vo.ResponseError

import timber.log.Timber

/**
 * Definition of a MOT Device
 */
class WDMot: WDDevice {

    constructor(context: Context, deviceInfo: DeviceInfo) : super(context, deviceInfo)

    override fun onChallengeEnd(callback: () -> Unit) {
        Timber.i("On Challenge End!")
        // A default is installed first so the configuration is never null when checkConfiguration
        // runs.
        if (deviceInfo.configuration == null) {
            deviceInfo.configuration = WMotConfiguration()
        }
        super.checkConfiguration("0000ff08") { callback.invoke() }
    }

    override fun updateConfiguration(deviceConfiguration: DeviceConfiguration): LiveData<Resource<Boolean>> {
        if (deviceConfiguration is WMotConfiguration) {
            if (deviceInfo.configuration != null) {
                deviceInfo.configuration!!.copy(deviceConfiguration)
            } else {
                deviceInfo.configuration = deviceConfiguration
            }
            setConfiguration("0000ff08") { configuration.postValue(Resource.success(true)) }
        } else {
            // Any other configuration type posts error 801, and setConfiguration is not called.
            configuration.postValue(Resource.error(ResponseError(801, "incorrect_configuration_type"), null))
        }

        return super.updateConfiguration(deviceConfiguration)
    }

    /**
     * Only seconds[0] changes; when no WMotConfiguration is held, the call does nothing.
     */
    fun setSeconds(seconds: Int) {
        // Update Config
        if (deviceInfo.configuration is WMotConfiguration) {
            (deviceInfo.configuration as WMotConfiguration).seconds[0] = seconds

            // Send Update
            setConfiguration("0000ff08")
        }
    }

    /**
     * True only for a WMotConfiguration whose relays is 0.
     */
    override var allowClose: Boolean = true
        get() = deviceInfo.configuration is WMotConfiguration
                && (deviceInfo.configuration as WMotConfiguration).relays == 0
        set(value) {field = value}

    /**
     * Also true whenever allowClose holds, e.g. relays 0 with seconds[0] 5.
     */
    override var allowStop: Boolean = false
        get() = (deviceInfo.configuration is WMotConfiguration
                && (deviceInfo.configuration as WMotConfiguration).seconds[0] == 0) || allowClose
        set(value) {field = value}

}
