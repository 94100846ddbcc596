/*
 * Drives one BLE peripheral through the Nordic BleManager request queue and exposes reads, writes
 * and notification setup as LiveData. connect(address) enqueues a direct connection. After service
 * discovery the library calls isRequiredServiceSupported, which stores the GATT handle and service
 * list and lets bleDevice decide whether the device is usable. Descriptor writes in
 * enableNotification and enableIndication depend on that stored handle. Reads and writes run on an
 * IO coroutine and post one Event<CharacteristicAction> on completion, and enabled notifications
 * are tracked so resetNotifications can turn them off.
 */
package com.rentaren.wdconnectivity.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.rentaren.common.extensions.toHexByteArray
import com.rentaren.common.util.Event
import com.rentaren.wdconnectivity.vo.BleDevice
import com.rentaren.wdconnectivity.vo.CharacteristicAction
import com.rentaren.wdnetwork.util.AbsentLiveData
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import no.nordicsemi.android.ble.BleManager
import no.nordicsemi.android.ble.callback.DataReceivedCallback
import no.nordicsemi.android.ble.callback.DataSentCallback
import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback
import no.nordicsemi.android.ble.data.Data

class WDManager(context: Context, val bleDevice: BleDevice) : BleManager<WDManagerCallbacks>(context) {
    /**
     * Set only inside isRequiredServiceSupported and never cleared here; while it is null,
     * enableNotification and enableIndication throw NullPointerException.
     */
    private var mBluetoothGatt: BluetoothGatt? = null
    private var _supported: Boolean = false
    var gattServices: List<BluetoothGattService>? = null
    private var mBluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    /**
     * Holds characteristics enabled through enableNotification, each at most once.
     * enableIndication does not add to it, so resetNotifications leaves indications on.
     */
    private val enabledNotifications = ArrayList<BluetoothGattCharacteristic>()

    override fun getGattCallback(): BleManagerGattCallback {
        return mGattCallback
    }

    private val mGattCallback: BleManagerGattCallback = object : BleManagerGattCallback() {
        override fun initialize() {
            super.initialize()
        }

        // Called by the library after service discovery; a false result makes it treat the device
        // as unsupported.
        override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
            mBluetoothGatt = gatt
            /* assign gattServices*/
            gattServices = gatt.services

            // gattServices is assigned just above, so initGattServices can read the fresh list
            // from the manager it receives.
            _supported = bleDevice.initGattServices(this@WDManager)

            return _supported
        }

        // Hands disconnection to bleDevice; mBluetoothGatt and gattServices keep their old values.
        override fun onDeviceDisconnected() {
            bleDevice.disconnect()
        }

    }

    /**
     * Connects to the device with the given address.
     */
    fun connect(address: String) {
        // getRemoteDevice throws for a malformed address rather than returning null, so the null
        // check does not cover that case.
        val device: BluetoothDevice? = mBluetoothAdapter.getRemoteDevice(address)

        if (device != null) {
            // Allows up to 3 retries 100 ms apart; autoConnect false asks for a direct attempt
            // instead of waiting for the device to appear.
            connect(device)
                    .retry(3, 100)
                    .useAutoConnect(false)
                    .enqueue()
        }
    }

    /**
     * A null characteristic yields AbsentLiveData. Otherwise each call returns a new LiveData that
     * gets one ACTION_READ event when the read completes, so callers must observe the instance
     * returned.
     */
    fun readCharacteristicData(gattCharacteristic: BluetoothGattCharacteristic?): LiveData<Event<CharacteristicAction>> {

        val callbackData: MutableLiveData<Event<CharacteristicAction>> = MutableLiveData()

        return gattCharacteristic?.let {
            // The try covers only starting the coroutine; an error thrown inside the launched
            // block does not reach this catch.
            try {
                GlobalScope.launch(Dispatchers.IO) {
                    it.let { character ->
                        this@WDManager.readCharacteristic(character)
                                .with(object : DataReceivedCallback {

                                    override fun onDataReceived(device: BluetoothDevice, data: Data) {
                                        callbackData.postValue(Event(CharacteristicAction(CharacteristicAction.ACTION_READ,
                                                gattCharacteristic,
                                                data)))
                                    }
                                })
                                .enqueue()
                    }
                }
            } catch (e: Exception) {
                return AbsentLiveData.create()
            }

            callbackData

        } ?: AbsentLiveData.create()

    }

    /**
     * The payload is staged on the characteristic first. A String is parsed by toHexByteArray when
     * isByteArray is true and stored with setValue otherwise, and a ByteArray is stored as is.
     * Null or any other type leaves the previous value, which is then written again. A null
     * characteristic returns AbsentLiveData before anything is launched.
     */
    fun <T>writeCharacteristic(gattCharacteristic: BluetoothGattCharacteristic?,
                                          bytes: T? = null, isByteArray: Boolean = true): LiveData<Event<CharacteristicAction>> {

        val callbackData: MutableLiveData<Event<CharacteristicAction>> = MutableLiveData()

        gattCharacteristic?.also {

            if(bytes is String) {
                if( isByteArray )
                    it.value = bytes?.toHexByteArray()
                else
                    it.setValue(bytes)
            } else if(bytes is ByteArray) {
                it.value = bytes
            }

        } ?: return AbsentLiveData.create()

        try {
            GlobalScope.launch(Dispatchers.IO) {
                gattCharacteristic?.let {

                    // Writes the staged value, read from the characteristic when the coroutine
                    // runs.
                    this@WDManager.writeCharacteristic(gattCharacteristic, gattCharacteristic.value)
                            .with(object : DataSentCallback {

                                override fun onDataSent(device: BluetoothDevice, data: Data) {
                                    callbackData.postValue(Event(CharacteristicAction(CharacteristicAction.ACTION_WRITE,
                                            gattCharacteristic,
                                            data)))
                                }
                            })
                            .enqueue()
                }
            }
        } catch (e: Exception) {
            return AbsentLiveData.create()
        }

        return callbackData
    }

    /**
     * Only registers where incoming notification data goes; it does not turn notifications on at
     * the device.
     */
    fun setNotification(gattCharacteristic: BluetoothGattCharacteristic?,
                        dataCallback: ProfileDataCallback) {

        gattCharacteristic?.let {
            setNotificationCallback(gattCharacteristic)
                    .with(dataCallback)
        }
    }

    /**
     * uuidName is the descriptor UUID; a malformed string or a descriptor missing from the
     * characteristic throws. The descriptor is written directly through the stored handle before
     * the library's enableNotifications request is queued.
     */
    fun enableNotification(gattCharacteristic: BluetoothGattCharacteristic?,
                           uuidName: String) {

        gattCharacteristic?.let {
            if (!enabledNotifications.contains(gattCharacteristic)) enabledNotifications.add(gattCharacteristic)
            val descriptor: BluetoothGattDescriptor = gattCharacteristic.getDescriptor(UUID.fromString(uuidName))
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            mBluetoothGatt?.writeDescriptor(descriptor) ?: throw NullPointerException()
            enableNotifications(gattCharacteristic).enqueue()
        }
    }

    fun enableIndication(gattCharacteristic: BluetoothGattCharacteristic?,
                           uuidName: String) {

        gattCharacteristic?.let {
            val descriptor: BluetoothGattDescriptor = gattCharacteristic.getDescriptor(UUID.fromString(uuidName))
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
            mBluetoothGatt?.writeDescriptor(descriptor) ?: throw NullPointerException()
            enableIndications(gattCharacteristic).enqueue()
        }
    }

    /**
     * The list is cleared, so a repeated call or a later connection queues no disable request for
     * the characteristics already turned off.
     */
    fun resetNotifications() {
        // Queues one disable request per tracked characteristic, in the order they were first
        // enabled.
        if (enabledNotifications.size > 0){
            for (characteristic in enabledNotifications) {
                disableNotifications(characteristic).enqueue()
            }
            enabledNotifications.clear()
        }
    }

}
