package com.rentaren.wdconnectivity.vo.watchman

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.rentaren.common.util.Event
import com.rentaren.common.vo.models.DeviceInfo
import com.rentaren.common.vo.models.WDConfiguration
import com.rentaren.wdconnectivity.extensions.getHexValue
import com.rentaren.wdconnectivity.extensions.observeCharacteristicEvent
import com.rentaren.wdconnectivity.extensions.observeResource
import com.rentaren.wdconnectivity.vo.BleDevice
import com.rentaren.wdconnectivity.vo.CharacteristicAction
import com.rentaren.wdnetwork.vo.Resource

import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback
import no.nordicsemi.android.ble.data.Data

import timber.log.Timber

/**
 * Definition of a Watchman door device (Global Cmd service 0000ff01..0000ff05). It unlocks with
 * the challenge: sc is written to 0000ff03, cc and cr are read back from 0000ff03 and 0000ff04,
 * sr is written to 0000ff04 and the lock state is read from 0000ff05.
 */
open class WDDevice(context: Context, deviceInfo: DeviceInfo) : BleDevice(context, deviceInfo) {

    companion object {
        const val STATUS_CHAR = "0000ff01"
        const val ACTION_CHAR = "0000ff02"
        const val ADVERTISING_CHAR = "0000fe05"
        const val CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb"
        const val LOCK_STATE_UNLOCKED = 1
        /**
         * Action codes written to ACTION_CHAR as hex text: 02 opens, 01 closes, 04 stops.
         */
        private const val OPEN_VALUE = "02"
        private const val CLOSE_VALUE = "01"
        private const val STOP_VALUE = "04"
        /**
         * All five Global Cmd characteristics must be present because each challenge step uses one
         * of them.
         */
        private val REQUIRED_CHARS = listOf("0000ff01", "0000ff02", "0000ff03", "0000ff04", "0000ff05")
    }

    /**
     * Status updates delivered as CharacteristicAction events (action 3).
     */
    override var characteristicObserver = object : Observer<Event<CharacteristicAction?>?> {
        override fun onChanged(eventAction: Event<CharacteristicAction?>?) {
            // Only ACTION_UPDATE events are parsed. Read and write events on the same stream are
            // ignored here.
            eventAction?.peekContent()?.takeIf { it.action == CharacteristicAction.ACTION_UPDATE }
                ?.characteristic?.let { parseStatusData(Data.from(it)) }
        }
    }

    override fun getGattKey(gattCharacteristic: BluetoothGattCharacteristic): String {
        // "0000ff05-0000-1000-8000-00805f9b34fb" is kept as "0000ff05".
        return gattCharacteristic.uuid.toString().substring(0, 8)
    }

    override fun checkGattServices(): Boolean {
        return REQUIRED_CHARS.all { gattCharacteristics.containsKey(it) }
    }

    /**
     * Starts the challenge: from the server, or computed from the product's own secrets when
     * deviceInfo has them (ChallengeRepository decides).
     */
    override fun unlockDevice(): LiveData<Boolean> {
        val challengeRepository = connectivityRepository?.challengeRepository
        // Without a challenge repository the unlock fails at once instead of waiting.
        if (challengeRepository == null) {
            _connectData.postValue(false)
        } else {
            // StartChallengeObserver continues the chain. The outcome arrives through connectData.
            challengeRepository.startChallenge(deviceInfo).observeResource(StartChallengeObserver(this))
        }
        return connectData
    }

    /**
     * Reads the device challenge (cc) back from 0000ff03 once sc has been written.
     */
    fun checkClient() {
        wdManager.readCharacteristicData(gattCharacteristics["0000ff03"])
            .observeCharacteristicEvent(gattCharacteristics["0000ff03"], PublicKeyReadObserver(this))
    }

    /**
     * Writes the server response (sr) to 0000ff04, then the lock state is read.
     */
    fun checkChallengeResponse(checkChallengeResponse: CheckChallengeResponse) {
        wdManager.writeCharacteristic(gattCharacteristics["0000ff04"], checkChallengeResponse.sr ?: "")
            .observeCharacteristicEvent(gattCharacteristics["0000ff04"], ChallengeResponseObserver(this))
    }

    /**
     * Runs once the device reports unlocked, before notifications are enabled.
     */
    open fun onChallengeEnd(callback: () -> Unit = OnChallengeEndAction) {
        // An override can run its own steps first, but it must still call callback. Otherwise
        // notifications are never enabled and connectData gets no true.
        callback()
    }

    /**
     * Reads the configuration characteristic into deviceInfo.configuration, posts it on
     * configurationUpdate and sends it to the server when it changed. The callback runs after the
     * read.
     */
    fun checkConfiguration(char: String, callback: () -> Unit) {
        wdManager.readCharacteristicData(gattCharacteristics[char])
            .observeCharacteristicEvent(gattCharacteristics[char]) { event ->
                val action = event.getContentIfNotHandled()
                val wdConfiguration = deviceInfo.configuration as? WDConfiguration
                if (action?.action == CharacteristicAction.ACTION_READ && wdConfiguration != null) {
                    // The text form is compared before and after, so the server only gets a
                    // configuration that changed.
                    val oldConfiguration = wdConfiguration.toString()
                    wdConfiguration.updateFromHex(action.characteristic!!.getHexValue())
                    Timber.v("Configuration read: $wdConfiguration")
                    _configurationUpdate.postValue(wdConfiguration.toString())
                    if (oldConfiguration != wdConfiguration.toString()) {
                        sendConfiguration()
                    }
                }
                // callback runs for every event, also when the read failed or the configuration is
                // not a WDConfiguration.
                callback()
            }
    }

    /**
     * Writes deviceInfo.configuration to the configuration characteristic; once written, it is
     * sent to the server and the callback runs.
     */
    fun setConfiguration(char: String, callback: () -> Unit = SetConfigurationAction) {
        // When the configuration is not a WDConfiguration, nothing is written and callback never
        // runs.
        val wdConfiguration = deviceInfo.configuration as? WDConfiguration ?: return
        wdManager.writeCharacteristic(gattCharacteristics[char], wdConfiguration.toHexString())
            .observeCharacteristicEvent(gattCharacteristics[char]) { event ->
                if (event.getContentIfNotHandled()?.action == CharacteristicAction.ACTION_WRITE) {
                    Timber.v("Configuration written: $wdConfiguration")
                    _configurationUpdate.postValue(wdConfiguration.toString())
                    sendConfiguration()
                    callback()
                }
            }
    }

    /**
     * Writes the advertising interval as 4 hex digits, e.g. 100 as "0064".
     */
    fun setAdvertising(advertising: Int): LiveData<Resource<Boolean>> {
        val advertisingData = MutableLiveData<Resource<Boolean>>()
        // %04x gives lowercase hex, e.g. 1000 as "03e8". Values above 0xFFFF give more than 4
        // digits.
        wdManager.writeCharacteristic(gattCharacteristics[ADVERTISING_CHAR], String.format("%04x", advertising))
            .observeCharacteristicEvent(gattCharacteristics[ADVERTISING_CHAR], AdvertisingWriteObserver(advertisingData))
        return advertisingData
    }

    override fun open() {
        // Written without observing the result. The door state comes back through STATUS_CHAR
        // notifications.
        wdManager.writeCharacteristic(gattCharacteristics[ACTION_CHAR], OPEN_VALUE)
    }

    override fun close() {
        wdManager.writeCharacteristic(gattCharacteristics[ACTION_CHAR], CLOSE_VALUE)
    }

    override fun stop() {
        wdManager.writeCharacteristic(gattCharacteristics[ACTION_CHAR], STOP_VALUE)
    }

    override fun enableNotifications() {
        // The callback is set before notifications are enabled, so the first notification is
        // parsed.
        wdManager.setNotification(
            gattCharacteristics[STATUS_CHAR],
            ProfileDataCallback { _, data -> parseStatusData(data) }
        )
        wdManager.enableNotification(gattCharacteristics[STATUS_CHAR], CLIENT_CHARACTERISTIC_CONFIG)
    }

    /**
     * The status flags start at the third byte: bit 0 closed, bit 1 open (both or neither is
     * indeterminate), bit 3 forced.
     */
    override fun parseStatusData(data: Data) {
        val hexValue = data.getHexValue()
        // Values of 2 bytes or less carry no flags and are ignored.
        if (hexValue.length > 4) {
            // Every byte from the third on is read as one number. Forced is checked first, so it
            // wins over the open and closed bits.
            val flags = hexValue.substring(4).toInt(16)
            val state = when {
                flags and DOOR_STATE_FORCED != 0 -> DOOR_STATE_FORCED
                flags and 0x03 == DOOR_STATE_CLOSE -> DOOR_STATE_CLOSE
                flags and 0x03 == DOOR_STATE_OPEN -> DOOR_STATE_OPEN
                else -> DOOR_STATE_INDET
            }
            _doorState.postValue(state)
            if (doorLastState != state) {
                doorLastState = state
                _doorStateChanged.postValue(state)
            }
            Timber.v("Door status: $state")
        }
    }
}
