package com.rentaren.wdconnectivity.vo

import android.bluetooth.BluetoothGattCharacteristic

import no.nordicsemi.android.ble.data.Data

/**
 * Data class to describe actions in the CharacteristicChannel.
 *
 * @param action The action to perform. Check the available Actions.
 * @param characteristic The Characteristic reference used to read/write/update
 * @param data The value object. Use 'null' in case of READ actions or any data type acceptable by the characteristic
 *
 */
class CharacteristicAction(val action: Int,
                           val characteristic: BluetoothGattCharacteristic?,
                           val data: Data? = null) {
    /**
     * Action codes for CharacteristicAction.action. READ expects data to be null. WRITE and UPDATE
     * carry a Data value that the characteristic accepts.
     */
    companion object {
        /**
         * Implement READ action over a Characteristic
         */
        const val ACTION_READ = 1

        /**
         * Implement WRITE action over a Characteristic
         */
        const val ACTION_WRITE = 2

        /**
         * Implement UPDATE action over a Characteristic
         */
        const val ACTION_UPDATE = 3
    }
}
