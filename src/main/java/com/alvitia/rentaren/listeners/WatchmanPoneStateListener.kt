/*
 * Keeps one shared phone-state listener that stores a single signal value. Signal-strength
 * callbacks overwrite that value. Data-connection changes zero it unless the state is connected or
 * unrecognised. GSM readings of 2 or less, or 99, fall back to a number parsed from the text form
 * of the reading, and CDMA uses the lower of its two dBm readings.
 */
package com.alvitia.rentaren.listeners

import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager

class WatchmanPoneStateListener : PhoneStateListener() {
    private object Holder {
        val INSTANCE = WatchmanPoneStateListener()
    }

    companion object {
        /**
         * Lazily returns the one Holder instance, so every caller reads and updates the same
         * stored value.
         */
        val instance: WatchmanPoneStateListener by lazy {
            Holder.INSTANCE
        }
    }

    /**
     * Starts at 0 and is only written by the two callbacks below.
     */
    var signalStrengthValue: Int = 0
        private set

    override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
        super.onSignalStrengthsChanged(signalStrength)

        // The argument is asserted non-null, so a null reading throws here.
        val signal = if (signalStrength!!.isGsm) {
            if (signalStrength.gsmSignalStrength > 2 && signalStrength.gsmSignalStrength != 99) {
                signalStrength.gsmSignalStrength
            } else {
                // parse the signal level from the string representation
                val signalStrengthStr = signalStrength.toString()
                val signalStrengthWords = signalStrengthStr.split(" ")
                try {
                    // Takes the tenth space-separated word without its first character; if that is
                    // not an integer, the raw GSM value is kept instead.
                    signalStrengthWords[9].substring(1).toInt()
                } catch (e: NumberFormatException) {
                    signalStrength.gsmSignalStrength
                }
            }
        } else {
            // CDMA
            val evdoDbm = signalStrength.evdoDbm
            // The lower dBm wins; for example, cdma -90 and evdo -75 give -90.
            val cdmaDbm = signalStrength.cdmaDbm
            // Get main signal value
            if (cdmaDbm < evdoDbm) cdmaDbm else evdoDbm
        }

        signalStrengthValue = signal
    }

    override fun onDataConnectionStateChanged(state: Int) {
        super.onDataConnectionStateChanged(state)

        // Disconnected, connecting and suspended states zero the value, while connected and any
        // other state leave it as it was.
        val dataSignal = when (state) {
            TelephonyManager.DATA_DISCONNECTED -> 0
            TelephonyManager.DATA_CONNECTING -> 0
            TelephonyManager.DATA_CONNECTED -> signalStrengthValue
            TelephonyManager.DATA_SUSPENDED -> 0
            else -> signalStrengthValue
        }
        signalStrengthValue = dataSignal
    }


}
