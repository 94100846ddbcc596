/*
 * Runs the phone side of the Utopic protocol for one product. It reacts to link events, runs a
 * timed recognition sequence, and turns the device's text replies into calls on the
 * UtopicEventInterface. All sending goes through the DataCommunicationManager singleton, and the
 * timed work runs as Handler-posted runnables created in init. With no stored device key, a
 * connection starts recognition, which asks for the key, stores it, then sends OPEN until a "*"
 * reply ends the sequence. With a key, a connection schedules an information request instead.
 */
package com.alvitia.rentaren.utopic.Communication

import android.content.Context
import android.os.Handler
import android.util.Log
import com.google.api.client.util.Base64
import com.alvitia.rentaren.MapAccess
import com.alvitia.rentaren.json_objects.Product
import com.alvitia.rentaren.utopic.Utility.UtopicApiMessageAdapter
import com.alvitia.rentaren.utopic.UtopicApi.DeviceManager
import com.alvitia.rentaren.utopic.UtopicApi.UserSettings

/**
 * Esta clase implementa la capa de comunicación entre el celular y el producto Utopic, según la API
 */
class UtopicEventHandler(id: String, val product: Product, val eventInterface: UtopicEventInterface, val context: Context) :
    CommunicationEventHandler(id) {
    /**
     * Steps of the recognition sequence. S1 requests the device key, S2 repeats OPEN, and S3
     * reports the connection and stops the retries.
     */
    enum class EnumRecognitionState {
        S0_OFF,
        S1_GETTING_KEY,
        S2_SENDING_OPEN,
        S3_END
    }

    private var getInformationCounter = 0
    private var autoRecognitionHandler: Handler? = null
    private var autoRecognitionTaskTimeoutCounter = 0
    private var autoRecognitionRunnable: Runnable?
    private var getInformationRunnable: Runnable? = null
    /**
     * Set to S1 by startAutoRecognationTask, to S2 by a DEV_KEY reply, and to S3 by a "*" reply
     * received during S2.
     */
    internal var recognitionState = EnumRecognitionState.S0_OFF
    private var reconnecting = false
    private var reconnectionCount = 0
    private var autoGetInfoHandler: Handler? = null
    private var getInformationHandler: Handler?
    private var connected = false
    private var infoReceived = false
    private var noIdReconnections = 0

    /**
     * Resets the retry count before the first run, so each recognition attempt gets its full set
     * of retries.
     */
    private fun startAutoRecognationTask() {
        autoRecognitionTaskTimeoutCounter = 0
        recognitionState = EnumRecognitionState.S1_GETTING_KEY
        autoRecognitionRunnable!!.run()
    }

    init {
        // On each run, it sends the message for the current state, then posts itself again after
        // 2000 ms unless the state is S3_END. The counter starts at 0 and grows once per repost,
        // so the ninth run, about 16 s after the first, finds 8 and disconnects instead.
        autoRecognitionRunnable = object : Runnable {
            override fun run() {
                // true once recognition has finished and no retry is needed
                var timeout = false
                when (recognitionState) {
                    EnumRecognitionState.S1_GETTING_KEY -> {
                        DataCommunicationManager.GetInstance()
                            .SendData(UtopicApiMessageAdapter.CreateMessageSendMeYourKey())
                        timeout = false
                    }
                    EnumRecognitionState.S2_SENDING_OPEN -> {
                        DataCommunicationManager.GetInstance()
                            .SendData(
                                UtopicApiMessageAdapter.CreateMessage(
                                    DeviceManager.OPEN,
                                    product
                                )
                            )
                        timeout = false
                    }
                    EnumRecognitionState.S3_END -> {
                        eventInterface.onConnected(product)
                        timeout = true
                    }
                    else -> {
                    }
                }
                if (timeout) {
                } else {
                    if (autoRecognitionTaskTimeoutCounter == 8) {
                        DataCommunicationManager.GetInstance().Disconnect()
                    } else {
                        autoRecognitionTaskTimeoutCounter++
                        autoRecognitionHandler!!.postDelayed(this, 2000)
                    }
                }
            }
        }
        getInformationRunnable = object : Runnable {
            override fun run() {
                // Sends the time info and then GET_INFORMATION, only while the link is still up when
                // the delayed run fires.
                if (DataCommunicationManager.GetInstance().isConnected()) {
                    DataCommunicationManager.GetInstance()
                        .SendData(UtopicApiMessageAdapter.CreateMessageTimeInfo())
                    DataCommunicationManager.GetInstance()
                        .SendData(
                            UtopicApiMessageAdapter.CreateMessage(
                                DeviceManager.GET_INFORMATION,
                                product
                            )
                        )
                }
            }
        }
        // Handler() binds to the current thread's Looper, so the handler must be built on a thread
        // that has one.
        autoRecognitionHandler = Handler()
        getInformationHandler = Handler()
    }

    override fun onDataReceived(data: String) {
        Log.i(TAG, data)
        reconnecting = false
        getInformationHandler!!.removeCallbacks(null)
        // Takes everything after the first 8 characters, the length of "DEV_KEY:". It stores that
        // text Base64-encoded as the device key and pushes the current settings to the product. It
        // then moves to S2, so the next recognition run sends OPEN.
        if (data.contains("DEV_KEY:")) {
            var devKey = data.substring(8, data.length)
            product.utopicSettings.userSettings.deviceKey =
                Base64.encodeBase64String(devKey.toByteArray())
            product.sendConfiguration(
                MapAccess.getMapAccessActivity(),
                product.utopicSettings.currentSettings
            )
            recognitionState = EnumRecognitionState.S2_SENDING_OPEN
        } else if (data.contains("ADM")) {
        } else if (data[0] == '%') {
            infoReceived = true
            eventInterface.onConnected(product)
            eventInterface.onBatteryReceived(data.substring(1, data.length).toInt())
        } else if (data == "OPR" || data == "OPB" || data == "CLR" || data == "CLB" || data == "C1R" || data == "C1B") {
            infoReceived = true

            eventInterface.onConnected(product)
            eventInterface.onInformationReceived(data)
        } else if (data.contains("R:")) {
            // For a reply such as "R:00FF", the four hex digits give 255, so the counter becomes
            // 256. The last action is then sent again, built with the new counter.
            val counter = data.substring(2, 6).toInt(16)
            product.utopicSettings.counter = counter + 1
            DataCommunicationManager.GetInstance().SendData(
                UtopicApiMessageAdapter.CreateMessage(
                    DataCommunicationManager.GetInstance().lastAction,
                    product
                )
            )
        } else if (data.startsWith("C") && data.length == 5) {
            // For a reply such as "C001A", everything after the "C" is read as hex, giving 26.
            val counter = data.substring(1).toInt(16)
            Log.i(TAG, "Operations => $counter")
        } else if (data == "NOID") {
            infoReceived = true
            reconnecting = false
            onDisconnected()
        } else if (data == "*" && recognitionState == EnumRecognitionState.S2_SENDING_OPEN) {
            recognitionState = EnumRecognitionState.S3_END
            autoRecognitionHandler!!.removeCallbacks(null)
            if(product.utopicSettings.users.size==1) {
                product.utopicSettings.users.add(UserSettings())
                DataCommunicationManager.GetInstance().Disconnect()
            }
        } else if (data.contains("V:") && data.contains(",")) {
            val version = data.substring(2, 4)
            val hardwareVersion = data.substring(5, 7)
        } else if (data.startsWith("U") && data.contains(":") && (data.length == 10 || data.length == 15) && !data.contains(
                "000000"
            )
        ) {
            // For a reply such as "U01:ABCDEF", this takes characters 1–2 as uid and 4–9 as id. A
            // 15-character reply also carries a nick from index 11.
            val uid = data.substring(1, 3)
            val id = data.substring(4, 10)
            var nick = ""
            if (data.length == 15) {
                nick = data.substring(11, data.length)
            }
        }
    }

    /**
     * Acts once per link. The connected flag stays true until onDisconnected clears it, so
     * repeated link-up events do nothing. The listener first gets "INDET". With a stored key, the
     * time info and GET_INFORMATION follow after 1500 ms. Without one, recognition starts after
     * 1000 ms.
     */
    override fun onConnected() {
        if (!connected) {
            connected = true
            var gotKey = product.utopicSettings.userSettings.deviceKey.count() > 0
            eventInterface.onInformationReceived("INDET")
            if (gotKey) {
                autoGetInfoHandler = Handler()
                autoGetInfoHandler!!.postDelayed(object : Runnable {
                    override fun run() {
                        getInformationRunnable!!.run()
                    }
                }, 1500)
            } else {
                autoRecognitionHandler!!.postDelayed(object : Runnable {
                    override fun run() {
                        startAutoRecognationTask()
                    }
                }, 1000)
            }
        }
    }

    override fun onDisconnected() {
        connected = false
        Log.i(TAG, "on disconnected")
        // While reconnecting, it reconnects the same product instead of reporting a loss.
        // Otherwise it clears pending recognition runs and tells the listener.
        if (reconnecting) {
            DataCommunicationManager.GetInstance().Connect(context, product)
        } else {
            if (autoRecognitionRunnable != null && autoRecognitionHandler != null) {
                autoRecognitionHandler!!.removeCallbacksAndMessages(null)
            }
            if (getInformationRunnable != null && getInformationHandler != null) {
                getInformationHandler!!.removeCallbacks(null)
            }
            if (!reconnecting)
                eventInterface.onDisconnected(product)
        }
    }

    companion object {
        private var TAG = "UtopicEvent"
        private const val CONNECTION_TIMEOUT_SEC = 10000
    }
}
