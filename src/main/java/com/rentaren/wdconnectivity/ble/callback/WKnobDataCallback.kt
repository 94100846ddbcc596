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
                // A '[' chunk is replaced by the "[DEV_KEY:" prefix, so any payload in that first
                // chunk is dropped.
                changedValue += if(characteristicValue.startsWith("[")) {
                    "[DEV_KEY:"
                } else {
                    characteristicValue
                }
            } else if(changedValue.isNotEmpty()) {
                changedValue += characteristicValue
            }

            if(changedValue.endsWith(">")
                || changedValue.endsWith("]")) {
                // Strips only the outer delimiters; changedValue is never reset here, so later
                // frames append to it.
                changedValue
                    .substring(1, changedValue.length - 1)
                    .toByteArray()
                    .let {
                        bleDevice.parseStatusData(Data(it))
                    }
            }
        }
    }


}
