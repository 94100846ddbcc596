package com.rentaren.wdconnectivity.util

import com.rentaren.common.vo.models.WKnobConfiguration

/**
 * Builds the encrypted wKnob command frame "<...>" from the device id, the 16 hex digit device
 * key, the command counter and the knob settings. Same cipher as the older stack
 * (A/utopic/UtopicApi/Encryption.java).
 */
class Encryption(cid: Long, netKey: String) {

    /**
     * Used as a 32 entry bit table, indexed by five state bits in each round.
     */
    private val NFL: Long = 979137582
    private var KEY_HIGH: Long = 0
    private var KEY_LOW: Long = 0
    private var SEED: Long = 0

    private var CID: Long = cid
    private var CSR: Long = 0

    private var KEYL: Long = 0
    private var KEYH: Long = 0
    private var CWORDH: Long = 0
    private var CWORDL: Long = 0
    private var COUNTER: Long = 0

    init {
        // The key is 16 hex characters: 8 for the high part, then 8 for the low part.
        KEY_HIGH = netKey.substring(0, 8).toLong(16)
        KEY_LOW = netKey.substring(8, 16).toLong(16)
    }

    fun Encrypt(counter: Int, action: Int, set: WKnobConfiguration): String {

        COUNTER = counter.toLong()

        // Bits 24 to 27 of CID carry the four settings. Each bit is set or cleared on every call,
        // so no setting from an earlier call carries over. Night mode and semi automatic mode set
        // their bit when off.
        CID = if (set.isBuzzerOn) CID or 0x01000000L else CID and 0xFEFFFFFFL
        CID = if (set.isMotorwayCCW) CID or 0x02000000L else CID and 0xFDFFFFFFL
        CID = if (!set.isNightModeOn) CID or 0x04000000L else CID and 0xFBFFFFFFL
        CID = if (!set.isSemiAutomaticModeOn) CID or 0x08000000L else CID and 0xF7FFFFFFL

        // The seed keeps bits 0 to 27, so the four setting bits also change the session key.
        SEED = CID and 0x0FFFFFFFL

        normalKeygen()

        // Clamped to 1..9 so it stays a single digit at the end of the frame. The caller's
        // configuration is changed in place.
        if (set.autoDisconnectionTime > 9) {
            set.autoDisconnectionTime = 9
        }
        if (set.autoDisconnectionTime < 1) {
            set.autoDisconnectionTime = 1
        }

        val tokens = afterNormalKeygen(action.toLong(), set.autoDisconnectionTime, set.latchHoldTime).split(".")
        val h1 = tokens[0]
        var h2 = tokens[1]
        val h3 = tokens[2]

        // The bytes of the first word go in reverse order in front of the second word.
        h2 = h1.substring(6, 8) + h1.substring(4, 6) + h1.substring(2, 4) + h1.substring(0, 2) + h2

        // Then the two characters of every pair are swapped.
        val hcb = h2.toCharArray()
        var i = 0
        // h2 holds 16 hex digits, so every character is in a pair: "AB12" becomes "BA21".
        while (i < hcb.size - 1) {
            val cSaveHelp = hcb[i]
            hcb[i] = hcb[i + 1]
            hcb[i + 1] = cSaveHelp
            i += 2
        }

        // The frame is "<", 16 swapped hex digits, the one digit time and ">", 19 characters in
        // all.
        return "<" + String(hcb) + h3 + ">"
    }

    private fun encrypt(input: Long): Long {
        var lfsr = input
        // 528 rounds, each taking one key bit and cycling through all 64 key bits.
        for (jj in 0L until (16 + 512).toLong()) {
            val ll = jj
            // Key bits 0 to 31 come from KEYL and bits 32 to 63 from KEYH.
            val kk = if ((ll and 0x3F) < 32) bitRead(KEYL, ll and 0x3F) else bitRead(KEYH, (ll - 32) and 0x3F)

            val mm = (bitRead(lfsr, 1)
                    + (bitRead(lfsr, 9) shl 1)
                    + (bitRead(lfsr, 20) shl 2)
                    + (bitRead(lfsr, 26) shl 3)
                    + (bitRead(lfsr, 31) shl 4))

            // Shifts right and feeds the new bit in at bit 31, so a 32 bit input stays within 32
            // bits.
            lfsr = (lfsr shr 1) xor ((kk xor (lfsr and 1) xor bitRead(lfsr, 16) xor bitRead(NFL, mm)) shl 31)
        }
        return lfsr
    }

    private fun decrypt(input: Long): Long {
        var lfsr = input
        for (jj in 0L until 528L) {
            val ll = (15 - jj) and 63
            val kk = if ((ll and 63) < 32) bitRead(KEYL, ll and 63) else bitRead(KEYH, (ll - 32) and 63)

            val mm = (bitRead(lfsr, 0)
                    + (bitRead(lfsr, 8) shl 1)
                    + (bitRead(lfsr, 19) shl 2)
                    + (bitRead(lfsr, 25) shl 3)
                    + (bitRead(lfsr, 30) shl 4))

            // Shifts left and feeds the new bit in at bit 0. Only the low 32 bits are ever read
            // back through bitRead.
            lfsr = (lfsr shl 1) xor (bitRead(lfsr, 31) xor bitRead(lfsr, 15) xor bitRead(NFL, mm) xor kk)
        }
        return lfsr
    }

    /**
     * Derives the session key from the network key and the seed.
     */
    private fun normalKeygen() {
        // Bit 29, then bits 29 and 30, give two inputs from one seed: the first yields the low key
        // word, the second the high one.
        CSR = SEED or 0x20000000L
        KEYH = KEY_HIGH
        KEYL = KEY_LOW
        CWORDH = decrypt(CSR)
        CSR = SEED or 0x60000000L
        KEYH = KEY_HIGH
        KEYL = KEY_LOW
        KEYH = decrypt(CSR)
        // KEYL changes only after the second decrypt, which must still run with the network key.
        KEYL = CWORDH
    }

    /**
     * Returns "HHHHHHHH.LLLLLLLL.T": the encrypted word and the id word as 8 hex digits each, then
     * the auto disconnection time.
     */
    private fun afterNormalKeygen(command: Long, autoDisconnectionTime: Int, latchHoldTime: Int): String {

        // Reverses CID's bytes but keeps only the low nibble of byte 3, the setting bits. For
        // example, 0x0A123456 gives 0x5634120A.
        CWORDL = ((CID shl 24) and 0xFF000000L) or ((CID shl 8) and 0xFF0000L) or
                ((CID shr 8) and 0xFF00L) or ((CID shr 24) and 0x0FL)

        // CSR takes CID bits 0 to 7 at bits 16 to 23, and CID bits 8 and 9 at bits 24 and 25.
        CSR = (CID shl 16) and 0x00FF0000L
        CSR = CSR or ((CID shl 16) and 0x03000000L)
        // Command bits 0 to 3 each set one bit in the high nibble of CWORDL's low byte. They also
        // set CSR bits 29, 31, 28 and 30 respectively.
        if ((command and 1) == 1L) {
            CWORDL = CWORDL or 0x20
            CSR = CSR or 0x20000000L
        }
        if ((command and 2) == 2L) {
            CWORDL = CWORDL or 0x80
            CSR = CSR or 0x80000000L
        }
        if ((command and 4) == 4L) {
            CWORDL = CWORDL or 0x10
            CSR = CSR or 0x10000000L
        }
        if ((command and 8) == 8L) {
            CWORDL = CWORDL or 0x40
            CSR = CSR or 0x40000000L
        }

        // Bits 26 and 27 carry the latch hold time.
        if (latchHoldTime == 3)
            CSR = CSR or 0x04000000L or 0x08000000L
        else if (latchHoldTime == 2)
            CSR = CSR or 0x08000000L
        else if (latchHoldTime == 1)
            CSR = CSR or 0x04000000L
        // The counter fills bits 0 to 15 and higher bits are dropped, so 65536 encodes like 0.
        // Latch hold times other than 1 to 3 leave bits 26 and 27 clear.
        CSR = CSR or (COUNTER and 65280)
        CSR = CSR or (COUNTER and 255)

        CWORDH = encrypt(CSR)

        // toInt keeps the low 32 bits, so %08X always prints 8 digits; a word with bit 31 set
        // still prints as, e.g., FFFFFFFF.
        return String.format("%08X", CWORDH.toInt()) + "." +
                String.format("%08X", CWORDL.toInt()) + "." +
                autoDisconnectionTime.toString()
    }

    private fun bitRead(value: Long, bit: Long): Long {
        return (value shr bit.toInt()) and 1L
    }
}
