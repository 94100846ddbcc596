package com.alvitia.rentaren.listeners

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanRecord

/**
 * Receives devices seen during a Bluetooth LE scan.
 */
interface ScanResultInterface {
    /** Called when a nearby device is found during a scan.  */
    fun onNearDeviceFound(nearDevice: BluetoothDevice, nearScan: ScanRecord, nearRssi: Int?)
}
