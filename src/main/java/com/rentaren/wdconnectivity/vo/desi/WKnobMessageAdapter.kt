/*
 * Builds the byte messages sent to a wiKnob: plain text commands for disconnecting, requesting the
 * key and setting the time, plus encrypted operation commands. message reads the device's stored
 * configuration and advances its command counter. It saves that counter through sendConfiguration
 * before encrypting, then passes the numeric device id and the decoded key to Encryption. The
 * companion object holds the shared state, where lastAction keeps the most recent operation code.
 */
package com.rentaren.wdconnectivity.vo.desi

import com.google.api.client.util.Base64
import com.rentaren.common.extensions.toWKnobByteArray
import com.rentaren.common.vo.models.WKnobConfiguration
import com.rentaren.wdconnectivity.util.Encryption
import java.math.BigInteger
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * WKnobMessageAdapter builds the messages sent to the wiKnob.
 *
 */
class WKnobMessageAdapter {

    companion object {

        var lastAction : Int? = null

        const val LOCK_FULL_ROUND = 1
        const val LOCK_ONE_ROUND = 2
        const val OPEN = 4
        const val ROUND_SET = 8
        const val GET_INFORMATION = 14

        const val LEARN_SUCCESS = "*"
        const val SEND_ME_YOUR_KEY = "!"
        const val DISCONNECT = "#"

        fun message (operation : Int, device : WDKnob): ByteArray {
            lastAction = operation
            val configuration : WKnobConfiguration = if (device.deviceInfo.configuration is WKnobConfiguration)
                device.deviceInfo.configuration as WKnobConfiguration
            else WKnobConfiguration()

            val devKey = String(Base64.decodeBase64(configuration.deviceKey), Charsets.UTF_8)
            // The counter wraps within 16 bits, so a stored 65535 becomes 0, and that same value
            // is both saved and encrypted.
            val cmdCounter : Int = (configuration.counter + 1) and 0xFFFF
            configuration.counter = cmdCounter
            //Save counter
            device.sendConfiguration()

            if (configuration.deviceId.isEmpty()) configuration.deviceId = "11:22:33:44:BB:CC"
            val macAddress = configuration.deviceId.replace(":","" )
            // After the colons are removed, the remaining characters are parsed as base-16 digits,
            // so an id with non-hex characters makes BigInteger throw NumberFormatException.
            val dev = BigInteger(macAddress.trim(),16).toLong()

            return Encryption(dev, devKey)
                .Encrypt(cmdCounter, operation, configuration).toWKnobByteArray()
        }

        fun timeInfo () : ByteArray {
            val calendar=Calendar.getInstance()
            // The pattern yields ten digits (hour, minute, day, month and two-digit year) in the
            // default time zone, and they are sent inside <T:...>.
            val formatter = SimpleDateFormat("HHmmddMMyy", Locale.getDefault())
            val formatedDate = formatter.format(calendar.time)

            return "<T:$formatedDate>".toWKnobByteArray()
        }

        fun disconnect (): ByteArray {
            return DISCONNECT.toWKnobByteArray()
        }

        fun sendMeYourKey (): ByteArray {
            return SEND_ME_YOUR_KEY.toWKnobByteArray()
        }


        /*
            Enumeration for state machine
         */
        enum class EnumRecognitionState {
            S0_OFF		,
            S1_GETTING_KEY,
            S2_SENDING_OPEN,
            S3_END
        }

    }
}
