package com.rentaren.common.extensions

/**
 * Reads the string as hex, two characters per byte, and returns the text those bytes spell:
 * "4869" gives "Hi". An odd trailing character is dropped.
 */
fun String.toAscii(): String {
    val output = StringBuilder()
    for (i in 0 until length / 2) {
        // Each byte becomes the char with that code, 0 to 255, so codes above 127 give Latin-1
        // characters.
        output.append(substring(i * 2, i * 2 + 2).toInt(16).toChar())
    }
    return output.toString()
}

/**
 * Decodes two hex characters per byte: "0aff" gives {0x0a, 0xff}. An odd trailing character is
 * dropped; a non-hex pair throws NumberFormatException.
 */
fun String.toHexByteArray(): ByteArray {
    val buffer = ByteArray(length / 2)
    for (i in buffer.indices) {
        // toInt(16) gives 0 to 255, and toByte keeps the low 8 bits, so "ff" becomes -1.
        buffer[i] = substring(i * 2, i * 2 + 2).toInt(16).toByte()
    }
    return buffer
}

/**
 * The wKnob takes its commands as plain text ("<...>", "#", "!"), one ASCII byte per character.
 */
fun String.toWKnobByteArray(): ByteArray = toByteArray(Charsets.US_ASCII)
