package com.rentaren.common.extensions

/**
 * Two lowercase hex digits per byte: {0x0a, 0xff} gives "0aff".
 */
fun ByteArray.toHex(): String {
    val output = StringBuilder(size * 2)
    for (b in this) {
        // %02x prints a negative Byte as unsigned, so -1 gives "ff", always two digits.
        output.append(String.format("%02x", b))
    }
    return output.toString()
}
