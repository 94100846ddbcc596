package com.rentaren.wdconnectivity.ble.callback

import android.bluetooth.BluetoothDevice
import com.rentaren.wdconnectivity.vo.watchman.WDGravity
import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback
import no.nordicsemi.android.ble.data.Data

/**
 * Passes every notification of the door action characteristic to the wGravity action parser.
 */
class DoorActionDataCallback(private val device: WDGravity) : ProfileDataCallback {

    /**
     * The parameter shadows the field: this.device is the WDGravity, not the BluetoothDevice that
     * sent the data.
     */
    override fun onDataReceived(device: BluetoothDevice, data: Data) {
        this.device.parseDoorActionData(data)
    }
}
