package com.rentaren.wdconnectivity.ble.callback

import android.bluetooth.BluetoothDevice
import com.rentaren.wdconnectivity.vo.BleDevice
import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback
import no.nordicsemi.android.ble.data.Data
import timber.log.Timber

/**
 * Reassembles framed status messages split across notifications and passes each complete one to
 * the device parser.
 */
class WKnobDataCallback(private val bleDevice: BleDevice) : ProfileDataCallback {

    private var changedValue = ""

    override fun onDataReceived(device: BluetoothDevice, data: Data) {
        val stringValue = data.getStringValue(0)
        Timber.v("Characteristic change value: $stringValue")
        stringValue?.let { characteristicValue ->
            // Values containing '*' are complete status messages; others arrive in chunks framed by <...> or [...]
            if(characteristicValue.contains("*")) {
                bleDevice.parseStatusData(Data(characteristicValue.toByteArray()))
            } else if(characteristicValue.startsWith("<")
                || characteristicValue.startsWith("[")) {
                // A '[' opens the key frame: "[DEV_KEY:" takes its place, and the rest of that
                // first chunk is kept.
                changedValue += if(characteristicValue.startsWith("[")) {
                    "[DEV_KEY:" + characteristicValue.substring(1)
                } else {
                    characteristicValue
                }
            } else if(changedValue.isNotEmpty()) {
                changedValue += characteristicValue
            }

            if(changedValue.endsWith(">")
                || changedValue.endsWith("]")) {
                // Strips the outer delimiters and parses each frame of the message ("<%80><CLR>"
                // holds two); the next message starts empty.
                changedValue
                    .substring(1, changedValue.length - 1)
                    .split("><")
                    .forEach {
                        bleDevice.parseStatusData(Data(it.toByteArray()))
                    }
                changedValue = ""
            }
        }
    }


}
