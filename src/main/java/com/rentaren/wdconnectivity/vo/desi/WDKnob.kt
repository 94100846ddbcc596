package com.rentaren.wdconnectivity.vo.desi

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.google.api.client.util.Base64
import com.rentaren.common.util.Event
import com.rentaren.common.vo.models.DeviceInfo
import com.rentaren.common.vo.models.WKnobConfiguration
import com.rentaren.wdconnectivity.ble.callback.WKnobDataCallback
import com.rentaren.wdconnectivity.extensions.observeCharacteristicEvent
import com.rentaren.wdconnectivity.vo.BleDevice
import com.rentaren.wdconnectivity.vo.CharacteristicAction
import com.rentaren.wdconnectivity.vo.desi.WKnobMessageAdapter.Companion.EnumRecognitionState

import no.nordicsemi.android.ble.data.Data

import timber.log.Timber

/**
 * Definition of a wKnob (utopic) device. It talks over the serial (MLDP) data characteristic with
 * the messages built by WKnobMessageAdapter. Without a stored device key it first asks the knob
 * for it ("!") and confirms it with an OPEN; with a key it sends the time and GET_INFORMATION.
 */
class WDKnob(context: Context, deviceInfo: DeviceInfo) : BleDevice(context, deviceInfo) {

    companion object {
        const val DATA_CHAR = "00035b03-58e6-07dd-021a-08123a000301"
        const val CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb"
        /**
         * Recognition starts after 1 s (half of RETRY_DELAY) and the message goes out 9 times, at
         * 1, 3, 5 … 17 s, before failure is reported.
         */
        private const val RETRY_DELAY = 2000L
        private const val MAX_RETRIES = 8
        private const val INFORMATION_DELAY = 1500L
        private val STATE_MESSAGES = listOf("OPR", "OPB", "CLR", "CLB", "C1R", "C1B")
    }

    /**
     * In S0_OFF and S3_END recognitionRunnable returns without sending or posting itself again.
     * Only unlockDevice and parseStatusData change this state.
     */
    private var recognitionState = EnumRecognitionState.S0_OFF
    private var retries = 0
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Resends the current recognition message every 2 s; after 8 retries the connection is
     * reported as failed.
     */
    private val recognitionRunnable: Runnable = object : Runnable {
        override fun run() {
            when (recognitionState) {
                EnumRecognitionState.S1_GETTING_KEY -> send(WKnobMessageAdapter.sendMeYourKey())
                EnumRecognitionState.S2_SENDING_OPEN -> send(WKnobMessageAdapter.message(WKnobMessageAdapter.OPEN, this@WDKnob))
                else -> return
            }
            // The message is still sent on the last pass. After that the runnable is not posted
            // again, so it stops by itself.
            if (retries == MAX_RETRIES) {
                _connectData.postValue(false)
            } else {
                retries++
                handler.postDelayed(this, RETRY_DELAY)
            }
        }
    }

    /**
     * Notifications arrive through WKnobDataCallback; events are parsed the same way.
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
        // The MLDP characteristics share their first 8 digits, so the whole UUID is the key.
        return gattCharacteristic.uuid.toString()
    }

    override fun checkGattServices(): Boolean {
        // A device without DATA_CHAR fails the check. No other characteristic is required.
        return gattCharacteristics.containsKey(DATA_CHAR)
    }

    override fun unlockDevice(): LiveData<Boolean> {
        // Any other configuration type is replaced, dropping its values, so the casts to
        // WKnobConfiguration below hold.
        if (deviceInfo.configuration !is WKnobConfiguration) {
            deviceInfo.configuration = WKnobConfiguration()
        }
        // Notifications are set up before the delayed first message, so its reply reaches
        // WKnobDataCallback.
        enableNotifications()
        if ((deviceInfo.configuration as WKnobConfiguration).deviceKey.isEmpty()) {
            recognitionState = EnumRecognitionState.S1_GETTING_KEY
            retries = 0
            // retries is reset so each unlock gets the full count.
            handler.postDelayed(recognitionRunnable, RETRY_DELAY / 2)
        } else {
            // With a key there is no retry. The time goes out after 1.5 s, and GET_INFORMATION
            // only once the time write reports back.
            handler.postDelayed({
                send(WKnobMessageAdapter.timeInfo()) {
                    send(WKnobMessageAdapter.message(WKnobMessageAdapter.GET_INFORMATION, this))
                }
            }, INFORMATION_DELAY)
        }
        return connectData
    }

    override fun open() {
        send(WKnobMessageAdapter.message(WKnobMessageAdapter.OPEN, this))
    }

    /**
     * Closes with one round when the configuration asks for it, otherwise with a full round.
     */
    override fun close() {
        // A missing or non-wKnob configuration closes with a full round.
        val oneRound = (deviceInfo.configuration as? WKnobConfiguration)?.lockOneRound == true
        send(WKnobMessageAdapter.message(
            if (oneRound) WKnobMessageAdapter.LOCK_ONE_ROUND else WKnobMessageAdapter.LOCK_FULL_ROUND, this))
    }

    override fun enableNotifications() {
        wdManager.setNotification(gattCharacteristics[DATA_CHAR], WKnobDataCallback(this))
        wdManager.enableNotification(gattCharacteristics[DATA_CHAR], CLIENT_CHARACTERISTIC_CONFIG)
    }

    override fun disconnect() {
        // Stops pending key requests and OPEN resends so nothing more is written after
        // disconnecting.
        handler.removeCallbacks(recognitionRunnable)
        super.disconnect()
    }

    /**
     * Handles one message from the knob (frame delimiters already removed).
     */
    override fun parseStatusData(data: Data) {
        // Messages with no string value, or arriving while the configuration is not a
        // WKnobConfiguration, are dropped.
        val message = data.getStringValue(0) ?: return
        val configuration = deviceInfo.configuration as? WKnobConfiguration ?: return
        Timber.v("wKnob message: $message")
        // The contains checks are ordered, so a message holding "DEV_KEY:" is never read as a
        // success, battery, state or counter message.
        when {
            message.contains("DEV_KEY:") -> {
                // The knob sends a mark, an xor byte (2 hex digits) and the 8 key bytes xor-ed
                // with it. The key is stored Base64 encoded and sent to the server; the knob then
                // expects an OPEN to confirm it.
                val frame = message.substringAfter("DEV_KEY:")
                // The frame needs a mark, 2 xor digits and 16 key digits, 19 characters in all.
                // For example, xor "5A" and key byte "1F" give 0x1F xor 0x5A = 0x45, written as
                // "45".
                val xor = frame.substring(1, 3).toInt(16)
                val key = (0 until 8).joinToString("") {
                    String.format("%02X", frame.substring(3 + 2 * it, 5 + 2 * it).toInt(16) xor xor)
                }
                configuration.deviceKey = Base64.encodeBase64String(key.toByteArray())
                // The state changes after the key is stored. The running runnable sends OPEN on
                // its next pass, and retries is not reset, so OPEN only gets what is left of the
                // eight.
                sendConfiguration()
                recognitionState = EnumRecognitionState.S2_SENDING_OPEN
            }
            message.contains(WKnobMessageAdapter.LEARN_SUCCESS) -> {
                // A LEARN_SUCCESS outside the OPEN phase is ignored and posts nothing.
                if (recognitionState == EnumRecognitionState.S2_SENDING_OPEN) {
                    recognitionState = EnumRecognitionState.S3_END
                    handler.removeCallbacks(recognitionRunnable)
                    _connectData.postValue(true)
                }
            }
            message.startsWith("%") -> {
                // The rest must be a decimal number, e.g. "%87" gives 87. A battery report also
                // counts as connected.
                val battery = message.substring(1).toInt()
                sendBattery(battery)
                _battery.postValue(battery)
                _connectData.postValue(true)
            }
            message in STATE_MESSAGES -> {
                _information.postValue(message)
                // OPR and OPB mean open; CLR, CLB, C1R and C1B mean closed.
                val state = if (message.startsWith("OP")) DOOR_STATE_OPEN else DOOR_STATE_CLOSE
                _doorState.postValue(state)
                // doorState is posted on every report, doorStateChanged only when the state
                // differs from the last one.
                if (doorLastState != state) {
                    doorLastState = state
                    _doorStateChanged.postValue(state)
                }
                _connectData.postValue(true)
            }
            message.contains("R:") -> {
                // The knob refused the counter and reports its own; the last command is sent again
                // with the next one.
                configuration.counter = message.substring(2, 6).toInt(16)
                WKnobMessageAdapter.lastAction?.let { send(WKnobMessageAdapter.message(it, this)) }
            }
            message == "NOID" -> _connectData.postValue(false)
        }
    }

    /**
     * Writes a message to the data characteristic; the next one, if any, is sent once it is
     * written.
     */
    private fun send(bytes: ByteArray, next: (() -> Unit)? = null) {
        val characteristic = gattCharacteristics[DATA_CHAR]
        val written = wdManager.writeCharacteristic(characteristic, bytes)
        // Without next, the write is not observed. With it, next runs on the event for this
        // characteristic without checking its action.
        next?.let { written.observeCharacteristicEvent(characteristic) { _ -> it() } }
    }
}
