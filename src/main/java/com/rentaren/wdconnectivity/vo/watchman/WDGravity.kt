/*
 * Models a door device with a status characteristic and an action characteristic, turning their
 * hex payloads into LiveData streams for battery, door state, alarm and action status. Status
 * bytes arrive through characteristicObserver or parseStatusData, which share one layout: first
 * byte is the extended state, second the battery, third the alarm. Each stream keeps a last value
 * so that its change stream fires on the first reading and afterwards only on differences.
 * Configuration work goes through checkConfiguration before setConfiguration, and GPRS or ICCID
 * access depends on the hasModule flag of a WGravityConfiguration.
 */
package com.rentaren.wdconnectivity.vo.watchman

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.rentaren.common.util.Event
import com.rentaren.common.vo.models.DeviceConfiguration
import com.rentaren.common.vo.models.DeviceInfo
import com.rentaren.common.vo.models.WGravityConfiguration
import com.rentaren.wdconnectivity.ble.callback.DoorActionDataCallback
import com.rentaren.wdconnectivity.extensions.getHexValue
import com.rentaren.wdconnectivity.extensions.getInt16HexValue
import com.rentaren.wdconnectivity.vo.CharacteristicAction
import com.rentaren.wdnetwork.vo.Resource
import com.rentaren.wdnetwork.vo.ResponseError

import no.nordicsemi.android.ble.data.Data

import timber.log.Timber

class WDGravity(context: Context, deviceInfo: DeviceInfo) : WDModuleDevice(context, deviceInfo) {

    /**
     * Codes 0 to 7 are the values of the first status byte that getCompactState folds into door
     * states; ERROR_STATE and any other value fall to DOOR_STATE_INDET. DISABLED_MODULE is the
     * message of the error posted when a module turns out to be disabled.
     */
    companion object {
        const val MOTOR_C_DOOR_C = 0
        const val MOTOR_O_DOOR_C = 1
        const val MOTOR_R_DOOR_C = 2
        const val MOTOR_C_DOOR_O = 3
        const val MOTOR_O_DOOR_O = 4
        const val MOTOR_R_DOOR_O = 5
        const val MOTOR_NA_DOOR_C = 6
        const val MOTOR_NA_DOOR_O = 7
        const val ERROR_STATE = 8
        const val DISABLED_MODULE = "disabled_module"
        private const val STOP_ALARM = "03"
    }

    /**
     * Last values seen, used only to decide whether the change streams should fire; null means
     * nothing has arrived yet, so the first reading always notifies.
     */
    protected var lastActionStatus: Int? = null
    protected var lastAlarmStatus: Int? = null
    /**
     * Private mutable holders behind read-only LiveData; postValue lets the BLE callbacks publish
     * from any thread.
     */
    protected val _actionStatus = MutableLiveData<Int>()
    val actionStatus: LiveData<Int> = _actionStatus
    protected val _alarmStatus = MutableLiveData<Int>()
    val alarmStatus: LiveData<Int> = _alarmStatus


    /**
     * Handles only ACTION_UPDATE events. The action characteristic updates action status; any
     * other characteristic is parsed as the status payload, mirroring parseStatusData but without
     * its length check.
     */
    override var characteristicObserver = object : Observer<Event<CharacteristicAction?>?> {
        override fun onChanged(eventAction: Event<CharacteristicAction?>?) {
            eventAction?.peekContent()?.characteristic?.let { characteristic ->
                if (eventAction.peekContent()?.action == CharacteristicAction.ACTION_UPDATE) {
                    if (characteristic.uuid == gattCharacteristics[ACTION_CHAR]?.uuid) {
                        //ACTION
                        val actionState = characteristic.getInt16HexValue()
                        // Action status is posted only when it differs from the last one, so
                        // observers see changes and not repeats.
                        var sendNotification = lastActionStatus == null
                        if (!sendNotification && lastActionStatus != actionState) {
                            sendNotification = true
                        }
                        if (sendNotification) {
                            lastActionStatus = actionState
                            _actionStatus.postValue(actionState)
                        }
                        Timber.v("wGravity ACTION status: ${getCompactState(characteristic.getHexValue())}")
                    } else {
                        //STATE
                        val battery = characteristic.getHexValue().substring(2, 4).toInt(16)
                        sendBattery(battery)
                        _battery.postValue(battery)

                        val compactState = getCompactState(characteristic.getHexValue())
                        val extendedState = characteristic.getHexValue().substring(0, 2).toInt(16)

                        // Plain state streams are posted on every reading, while the Changed
                        // streams below fire only when the value moves.
                        _doorState.postValue(compactState)
                        _extendedDoorState.postValue(extendedState)
                        var sendNotification = doorLastState == null
                        if (!sendNotification && doorLastState != compactState) {
                            sendNotification = true
                        }
                        if (sendNotification) {
                            doorLastState = compactState
                            _doorStateChanged.postValue(compactState)
                        }

                        var sendExtendedNotification = extendedDoorLastState == null
                        if (!sendExtendedNotification && extendedDoorLastState != extendedState) {
                            sendExtendedNotification = true
                        }
                        if (sendExtendedNotification) {
                            extendedDoorLastState = extendedState
                            _extendedDoorStateChanged.postValue(extendedState)
                        }

                        Timber.v("wGravity status: $compactState")

                        // Hex characters 4 to 6 are the third byte; in "045001" the alarm status
                        // is 1, which is the value stop() checks for.
                        val alarmState = characteristic.getHexValue().substring(4, 6).toInt(16)
                        var sendAlarmNotification = lastAlarmStatus == null
                        if (!sendAlarmNotification && lastAlarmStatus != alarmState) {
                            sendAlarmNotification = true
                        }
                        if (sendAlarmNotification) {
                            lastAlarmStatus = alarmState
                            _alarmStatus.postValue(alarmState)
                        }
                    }
                }
            }
        }
    }

    /**
     * Ensures a WGravityConfiguration exists before checkConfiguration fills it from the device,
     * then passes the caller's callback on.
     */
    override fun onChallengeEnd(callback: () -> Unit) {
        Timber.i("On Challenge End!")
        if (deviceInfo.configuration == null) {
            deviceInfo.configuration = WGravityConfiguration()
        }
        checkConfiguration("0000fff7", callback)
    }

    /**
     * The action callback is registered before the notification is enabled, so a handler is in
     * place for the first action packet; super handles the remaining characteristics.
     */
    override fun enableNotifications() {
        wdManager.setNotification(
            gattCharacteristics[ACTION_CHAR],
            DoorActionDataCallback(this)
        )
        super.enableNotifications()
        wdManager.enableNotification(
            gattCharacteristics[ACTION_CHAR],
            CLIENT_CHARACTERISTIC_CONFIG
        )
    }

    /**
     * Payloads shorter than six hex characters (three bytes) are ignored entirely. For "045001":
     * extended state 4, battery 80, alarm 1, and compact state DOOR_STATE_OPEN, since 4 is
     * MOTOR_O_DOOR_O.
     */
    override fun parseStatusData(data: Data) {
        val hexValue = data.getHexValue()
        if (hexValue.length >= 6) {
            val battery = hexValue.substring(2, 4).toInt(16)
            sendBattery(battery)
            _battery.postValue(battery)

            val compactState = getCompactState(hexValue)
            val extendedState = hexValue.substring(0, 2).toInt(16)

            _doorState.postValue(compactState)
            _extendedDoorState.postValue(extendedState)
            var sendNotification = doorLastState == null
            if (!sendNotification && doorLastState != compactState) {
                sendNotification = true
            }
            if (sendNotification) {
                doorLastState = compactState
                _doorStateChanged.postValue(compactState)
            }
            var sendExtendedNotification = extendedDoorLastState == null
            if (!sendExtendedNotification && extendedDoorLastState != extendedState) {
                sendExtendedNotification = true
            }
            if (sendExtendedNotification) {
                extendedDoorLastState = extendedState
                _extendedDoorStateChanged.postValue(extendedState)
            }

            Timber.v("wGravity status: $compactState")

            val alarmState = hexValue.substring(4, 6).toInt(16)
            var sendAlarmNotification = lastAlarmStatus == null
            if (!sendAlarmNotification && lastAlarmStatus != alarmState) {
                sendAlarmNotification = true
            }
            if (sendAlarmNotification) {
                lastAlarmStatus = alarmState
                _alarmStatus.postValue(alarmState)
            }
        }
    }

    /**
     * Writes STOP_ALARM to the action characteristic only when the last reported alarm status is
     * 1; otherwise, including before any status arrives, it does nothing.
     */
    override fun stop() {
        lastAlarmStatus?.let {
            if(1 == it) {
                wdManager.writeCharacteristic(
                    gattCharacteristics[ACTION_CHAR],
                    STOP_ALARM
                )
            }
        }
    }

    override fun getIccid(): LiveData<Event<String>> {
        return readIccid(ICCID_CHAR)
    }

    /**
     * Work runs asynchronously: results reach the configuration LiveData from callbacks, while the
     * method returns super's result straight away. A configuration of the wrong type posts error
     * 801 without touching the device.
     */
    override fun updateConfiguration(deviceConfiguration: DeviceConfiguration): LiveData<Resource<Boolean>> {
        if(deviceConfiguration is WGravityConfiguration) {
            checkConfiguration("0000fff7") {
                if(deviceInfo.configuration is WGravityConfiguration) {
                    // The module check runs only when hasModule is being switched from false to
                    // true. If the module reports disabled, the flag is forced back to false and
                    // error 802 is posted; the copy and write then go ahead either way.
                    if(((deviceInfo.configuration as WGravityConfiguration).hasModule != deviceConfiguration.hasModule) && deviceConfiguration.hasModule) {
                        checkModuleStatus{enabled ->
                            if(!enabled) {
                                deviceConfiguration.hasModule = false
                                configuration.postValue(Resource.error(ResponseError(802, DISABLED_MODULE), null))
                            }
                            deviceInfo.configuration!!.copy(deviceConfiguration)
                            setConfiguration("0000fff7") {
                                configuration.postValue(Resource.success(true))
                            }
                        }
                    }  else {
                        // Any other change, including turning the module off, is copied into the
                        // stored configuration and written without a module check.
                        deviceInfo.configuration!!.copy(deviceConfiguration)
                        setConfiguration("0000fff7") {
                            configuration.postValue(Resource.success(true))
                        }
                    }
                } else {
                    configuration.postValue(
                        Resource.error(
                            ResponseError(
                                801,
                                "incorrect_configuration_type"
                            ), null))
                }
            }
        } else {
            configuration.postValue(
                Resource.error(
                    ResponseError(
                        801,
                        "incorrect_configuration_type"
                    ), null))
        }
        return super.updateConfiguration(deviceConfiguration)
    }

    /**
     * The ICCID is read from the device only when a WGravityConfiguration with hasModule is
     * stored; otherwise the caller gets a LiveData holding an Event with an empty string.
     */
    override fun readIccid(char: String): LiveData<Event<String>> {
        if( deviceInfo.configuration is WGravityConfiguration && (deviceInfo.configuration as WGravityConfiguration).hasModule ) {
            return super.readIccid(char)
        }
        val iccid = MutableLiveData<Event<String>>()
        iccid.postValue(Event(""))
        return iccid

    }
    /**
     * Maps the first status byte to one of the base class door states; for example 3
     * (MOTOR_C_DOOR_O) gives DOOR_STATE_FORCED, and 8 or anything unlisted gives DOOR_STATE_INDET.
     */
    private fun getCompactState(status: String): Int {
        return when (status.substring(0, 2).toInt(16)) {
            MOTOR_C_DOOR_C, MOTOR_O_DOOR_C, MOTOR_R_DOOR_C, MOTOR_NA_DOOR_C -> DOOR_STATE_CLOSE
            MOTOR_C_DOOR_O -> DOOR_STATE_FORCED
            MOTOR_O_DOOR_O, MOTOR_R_DOOR_O, MOTOR_NA_DOOR_O -> DOOR_STATE_OPEN
            else -> DOOR_STATE_INDET
        }
    }

    /**
     * Same dedup rule as the observer's action branch. getCompactState is applied to the action
     * payload only for the log line.
     */
    fun parseDoorActionData(data: Data) {
        val actionState = data.getInt16HexValue()
        var sendNotification = lastActionStatus == null
        if (!sendNotification && lastActionStatus != actionState) {
            sendNotification = true
        }
        if (sendNotification) {
            lastActionStatus = actionState
            _actionStatus.postValue(actionState)
        }
        Timber.v("wGravity ACTION status: ${getCompactState(data.getHexValue())}")
    }

    /**
     * Enabling goes through checkModuleStatus and is dropped silently when the module reports
     * disabled; disabling skips the check.
     */
    fun setGprs(enable: Boolean) {
        if(enable) {
            checkModuleStatus { enabled ->
                if(enabled) {
                    updateGprs(enable)
                }
            }

        } else {
            updateGprs(enable)
        }
    }

    /**
     * Reloads the configuration first, then writes it only if hasModule actually differs from the
     * request, so repeated calls with the same value do not write to the device.
     */
    private fun updateGprs(enable: Boolean) {
        checkConfiguration("0000fff7") {
            if((deviceInfo.configuration as WGravityConfiguration).hasModule != enable) {
                (deviceInfo.configuration as WGravityConfiguration).hasModule = enable
                setConfiguration("0000fff7")
            }
        }
    }
}
