package com.alvitia.rentaren.listeners

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanRecord

/**
 * Receives devices seen during a Bluetooth LE scan.
 */
interface ScanResultInterface {
    /** Called when a scan ends, with the nearest device found; device and record are null if none was.  */
    fun onNearDeviceFound(nearDevice: BluetoothDevice?, nearScan: ScanRecord?, nearRssi: Int?)
}
