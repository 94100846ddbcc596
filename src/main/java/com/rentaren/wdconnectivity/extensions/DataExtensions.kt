/*
 * Gives Nordic BLE Data the same hex, ASCII and integer readers as the characteristic extensions,
 * visible only inside this module; null bytes give an empty string and unparseable text gives -1.
 */
package com.rentaren.wdconnectivity.extensions

import com.rentaren.common.extensions.toAscii
import com.rentaren.common.extensions.toHex
import no.nordicsemi.android.ble.data.Data

internal fun Data.getHexValue(): String {
    return value?.toHex() ?: ""
}

internal fun Data.getAsciiValue(): String {
    return value?.toHex()?.toAscii() ?: ""
}

internal fun Data.getIntHexValue(): Int {
    return try {
        getHexValue().toInt()
    } catch (ex: NumberFormatException) {
        -1
    }
}

internal fun Data.getInt16HexValue(): Int {
    return try {
        getHexValue().toInt(16)
    } catch (ex: NumberFormatException) {
        -1
    }
}
