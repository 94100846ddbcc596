/*
 * Reads a BLE characteristic's raw value as a hex string, ASCII text or integer; a null value
 * gives an empty string, and the integer readers return -1 when parsing fails.
 */
package com.rentaren.wdconnectivity.extensions

import android.bluetooth.BluetoothGattCharacteristic
import com.rentaren.common.extensions.toAscii
import com.rentaren.common.extensions.toHex

fun BluetoothGattCharacteristic.getHexValue(): String {
    return value?.toHex() ?: ""
}

val BluetoothGattCharacteristic.hexValue: String
    @JvmName("hexValue") get() = getHexValue()

fun BluetoothGattCharacteristic.getAsciiValue(): String {
    return value?.toHex()?.toAscii() ?: ""
}

fun BluetoothGattCharacteristic.getIntHexValue(): Int {
    return try {
        // The hex text is parsed in base 10, so any letter digit or an empty value gives -1.
        getHexValue().toInt()
    } catch (ex: NumberFormatException) {
        -1
    }
}

fun BluetoothGattCharacteristic.getInt16HexValue(): Int {
    return try {
        getHexValue().toInt(16)
    } catch (ex: NumberFormatException) {
        -1
    }
}
