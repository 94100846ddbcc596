/*
 * Runs a bound service that scans for Bluetooth LE devices matching a product list, connects to
 * one over GATT and reports each outcome through LiveData carrying one-shot Events. Callers get
 * the service through LocalBinder and call initialize() first, because it fetches the adapter and
 * scanner and creates the notification handler. They then call scan(), connect(), and after
 * discovery read or write characteristics or enable notifications. GATT callbacks post into the
 * LiveData fields: reads, writes and write timeouts share characteristicInternal. Notifications
 * are reassembled from framed chunks, then fanned out to characteristic and to per-UUID LiveData
 * registered in _characteristicMap.
 */
package com.rentaren.wdconnectivity.services

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.rentaren.common.extensions.toHexByteArray
import com.rentaren.common.util.Event
import com.rentaren.common.vo.models.WDProduct
import com.rentaren.wdconnectivity.extensions.hexValue
import com.rentaren.wdconnectivity.vo.BleDevice
import com.rentaren.wdconnectivity.vo.CharacteristicAction
import com.rentaren.wdnetwork.util.AbsentLiveData
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class BluetoothService : Service() {

    /**
     * Address of the device given to the last connectGatt call; connect() reuses the existing
     * mBluetoothGatt instead of opening a new one when asked for this same address again.
     */
    private var lastAddress: String? = null

    /**
     * initialize() posts BLE_OK, BLE_ADAPTER_ERROR or BLE_IS_NOT_ENABLED on ble; the fields here
     * are shared by every instance of the service.
     */
    companion object {
        const val BLE_OK = 0
        const val BLE_NOT_SUPPORTED = 1
        const val BLE_ADAPTER_ERROR = 2
        const val BLE_IS_NOT_ENABLED = 3
        private var nearDevice: BluetoothDevice? = null
        /**
         * Read by connect() each time it arms the timer, so a change applies from the next
         * attempt; the default 30 gives 30000 ms.
         */
        var BLE_CONNECTION_TIMEOUT = 30 //seconds
        /**
         * Devices found by the scan, keyed by the matching product's mac, which equals the device
         * address; connect() prefers these over getRemoteDevice.
         */
        private var nearDevices = HashMap<String, BluetoothDevice>()
    }

    /**
     * The handler is created by initialize() on the thread that calls it, and delayed notification
     * deliveries run on that thread's looper.
     */
    var sendCharacteristicRunnable: Runnable? = null
    var sendCharacteristicHandler: Handler? = null
    private var mBluetoothManager: BluetoothManager? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var mBluetoothGatt: BluetoothGatt? = null
    private val mBinder: IBinder = LocalBinder()

    /**
     * Null until a connection exists; holds the discovered services once discovered has reported
     * true.
     */
    val gattServices: List<BluetoothGattService>?
        get() = mBluetoothGatt?.services

    /**
     * Bound to the looper of the thread that constructs the service.
     */
    private val connectionTimeoutHandler = Handler()
    /**
     * Fires only if no successful connection event has been recorded (none at all, as connect()
     * leaves it, counts as not connected); it marks the service as disconnecting so the later
     * STATE_DISCONNECTED callback does not post a second false.
     */
    private var connectionTimeoutRunnable: Runnable = object : Runnable {
        override fun run() {
            _connected.value.let {
                if (it?.peekContent() != true){
                    mBluetoothGatt?.disconnect()
                    disconnecting = true
                    Timber.v("Disconnected from Timeout")
                    _connected.postValue(Event(false))
                }
            }
        }
    }

    private var scanSettings: ScanSettings? = null
    private var bluetoothScanner: BluetoothLeScanner? = null

    private var scanProducts: ArrayList<WDProduct>? = null
    /**
     * The scan runs without filters, so this callback does all the matching; results are ignored
     * while scanProducts is null.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            val device = result?.device
            if (device != null && scanProducts != null) {
                device.name?.let { deviceName ->
                    Timber.v("Scanned => " + deviceName)
                    // Example: address AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF, and substring(6)
                    // keeps DDEEFF, so an advertised name such as wX_DDEEFF passes the name test.
                    val mac = device.address.replace(":", "").substring(6)
                    if (
                        (
                            deviceName.startsWith("w") ||
                            deviceName.startsWith("UM")
                        )
                        &&
                        deviceName.endsWith(mac)
                    ) {
                        // singleOrNull yields null when no product or more than one product
                        // carries this mac, so a duplicate in the list means no match is reported.
                        scanProducts!!.singleOrNull { p -> p.mac == device.address }?.let {
                            Timber.v("Found => " + deviceName)
                            nearDevices[it.mac!!] = device
                            _near.value = Event(device)
                        }
                    }
                }
            }
        }
    }

    //ble adapter
    private val _ble = MutableLiveData<Event<Int>>()
    val ble: LiveData<Event<Int>>
        get() = _ble

    /**
     * Returned by every scan() call, so observers from an earlier scan keep receiving new matches.
     */
    private val _near = MutableLiveData<Event<BluetoothDevice>>()

    /**
     * Holds null while an attempt is pending (connect() posts null), then Event(true) or
     * Event(false).
     */
    internal val _connected = MutableLiveData<Event<Boolean>>()
    val connected: LiveData<Event<Boolean>>
        get() = _connected

    internal val _discovered = MutableLiveData<Event<Boolean>>()
    val discovered: LiveData<Event<Boolean>>
        get() = _discovered

    private val _characteristic = MutableLiveData<Event<CharacteristicAction>>()
    val characteristic: LiveData<Event<CharacteristicAction>>
        get() = _characteristic

    /**
     * Read results, write results and write-timeout errors all arrive here, so observers tell them
     * apart by the action and by the characteristic, which is null for a timeout.
     */
    internal val _characteristicInternal = MutableLiveData<Event<CharacteristicAction>>()
    private val characteristicInternal: LiveData<Event<CharacteristicAction>>
        get() = _characteristicInternal

    internal val _descriptor = MutableLiveData<Event<BluetoothGattDescriptor>>()
    val descriptor: LiveData<Event<BluetoothGattDescriptor>>
        get() = _descriptor

    /**
     * Per-UUID update streams keyed by the UUID's string form, filled by addUpdateObserver.
     */
    private val _characteristicMap = HashMap<String, MutableLiveData<Event<CharacteristicAction>>>()

    /**
     * Cleared by initialize() and connect(); set once a disconnect has been reported, so only the
     * first false is posted. While set, a later STATE_CONNECTED is also ignored and starts no
     * discovery.
     */
    internal var disconnecting = false

    private var actualDevice: BleDevice? = null

    /**
     * Holds only the most recent write's timeout, so each write replaces the one before it.
     */
    private var writeErrorRunnable: Runnable? = null
    private val writeErrorHandler = Handler()

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private val mGattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {

        override fun onConnectionStateChange(
            gatt: BluetoothGatt?,
            status: Int,
            newState: Int,
        ) {
            // Any state change, success or not, ends the wait, so the timeout can no longer post
            // its own false.
            disableConnectionTimer()
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                if (!disconnecting){
                    _connected.postValue(Event(true))
                    Timber.v("Connected to GATT server, starting service discovery")
                    // Discovery starts only after true has been posted; its result comes back in
                    // onServicesDiscovered.
                    mBluetoothGatt?.discoverServices()
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                if (!disconnecting){
                    disconnecting = true
                    Timber.v("Disconnected from GATT server")
                    _connected.postValue(Event(false))
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Timber.v("Service discovered")
                // A failed discovery posts nothing, so discovered observers get no event for it.
                _discovered.postValue(Event(true))
            } else {
                Timber.w("Service discover error. status: $status")
            }
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int,
        ) {
            // Failed reads post nothing to characteristicInternal.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Timber.v("Characteristic READ: ${characteristic?.hexValue ?: "NULL"}")
                Timber.v("Characteristic UUID: ${characteristic?.uuid.toString()}")
                _characteristicInternal.postValue(
                    Event(
                        CharacteristicAction(
                            CharacteristicAction.ACTION_READ,
                            characteristic,
                        )
                    )
                )
            }
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int,
        ) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Timber.v("Characteristic WRITE: ${characteristic?.hexValue ?: "NULL"}")
                _characteristicInternal.postValue(
                    Event(
                        CharacteristicAction(
                            CharacteristicAction.ACTION_WRITE,
                            characteristic,
                        )
                    )
                )
                // Only a successful write cancels the 5-second timer, so a failed write is
                // reported later by errorWritingCharacteristic.
                disableCharacteristicTimer()
            }
        }

        // Messages framed by < > or [ ] may arrive in several notifications. Example: "<ab" opens
        // the buffer, "cd>" is appended to give "<abcd>", and the closing character schedules
        // delivery of "abcd" after 100 ms. An unframed value with no open buffer is delivered at
        // once, unchanged.
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
        ) {
            Timber.v("Characteristic changed!")
            characteristic?.let {
                val charValue = it.getStringValue(0)
                Timber.v("Characteristic change value: $charValue")
                if (charValue.startsWith("<") || charValue.startsWith("[")) {
                    // The runnable is created once and reused; it hands the message on in the
                    // characteristic it came from (changedCharacteristic).
                    if (sendCharacteristicRunnable == null) {
                        sendCharacteristicRunnable = object : Runnable {
                            override fun run() {
                                // Checking the buffer makes the runnable deliver at most once per
                                // message; substring(1, length - 1) drops the first and last
                                // characters.
                                if (changedValue.isNotEmpty()) {
                                    // Strip the framing characters before handing the value on
                                    changedCharacteristic?.setValue(
                                        changedValue.substring(1, changedValue.length - 1)
                                    )
                                    // Cleared before delivery so the next notification starts a
                                    // new message.
                                    changedValue = ""
                                    onCharacteristicUpdate(
                                        changedCharacteristic,
                                        Event(
                                            CharacteristicAction(
                                                CharacteristicAction.ACTION_UPDATE,
                                                changedCharacteristic,
                                            )
                                        )
                                    )
                                }
                            }
                        }
                    }
                    // A new opening character cancels any delivery still waiting and replaces the
                    // buffer, together with the characteristic it belongs to.
                    sendCharacteristicHandler?.removeCallbacks(sendCharacteristicRunnable)
                    changedCharacteristic = it
                    changedValue = charValue
                } else if (changedValue.isNotEmpty()) {
                    // Continuation chunks are appended only while a frame is open; otherwise the
                    // value counts as a whole unframed message.
                    changedValue += charValue
                }
            }

            // Either closing character ends a frame, whichever character opened it; while a frame
            // is still open, nothing is delivered.
            if (changedValue.isEmpty() || changedValue.endsWith(">") || changedValue.endsWith("]")) {
                if (changedValue.isNotEmpty()) {
                    // The handler must already exist, which requires initialize() to have run
                    // before notifications arrive.
                    prepareLooper()
                    sendCharacteristicHandler!!.postDelayed(sendCharacteristicRunnable!!, 100)
                } else {
                    onCharacteristicUpdate(
                        characteristic,
                        Event(
                            CharacteristicAction(
                                CharacteristicAction.ACTION_UPDATE,
                                characteristic,
                            )
                        )
                    )
                }
            }
        }

        override fun onDescriptorWrite(
            gatt: BluetoothGatt?,
            desc: BluetoothGattDescriptor?,
            status: Int,
        ) {
            desc?.let {
                // Posted whatever the status, so observers of descriptor are not told whether the
                // write succeeded.
                _descriptor.postValue(Event(it))
            }
        }
    }

    /**
     * Shared across notifications for the assembly of framed messages, with the characteristic the
     * message came from; only the GATT callback and the delayed runnable touch them.
     */
    private var changedValue = ""
    private var changedCharacteristic: BluetoothGattCharacteristic? = null

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // After using a given device, you should make sure that BluetoothGatt.close() is called
        // such that resources are cleaned up properly.
        mBluetoothGatt?.close()
        mBluetoothGatt = null
        // A scan that no connect() stopped ends with the binding too (the system has ended it if
        // Bluetooth is off, and the scanner then refuses the call).
        if (mBluetoothAdapter?.isEnabled == true) bluetoothScanner?.stopScan(scanCallback)
        return super.onUnbind(intent)
    }

    inner class LocalBinder : Binder() {
        val service: BluetoothService
            get() = this@BluetoothService
    }

    /**
     * Every update goes to the general stream; it also goes to the per-UUID stream only if an
     * observer has registered that UUID.
     */
    private fun onCharacteristicUpdate(
        characteristic: BluetoothGattCharacteristic?,
        event: Event<CharacteristicAction>,
    ) {
        _characteristic.postValue(event)

        characteristic?.let {
            if (_characteristicMap.containsKey(it.uuid.toString())) {
                _characteristicMap[it.uuid.toString()]!!.postValue(event)
            }
        }
    }

    /**
     * Built once and kept; on API 26 and above, setLegacy(false) lets the scan report extended
     * advertisements as well.
     */
    private fun initScanSettings() {
        if (scanSettings == null) {
            ScanSettings.Builder().let {
                it.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    it.setLegacy(false)
                }
                scanSettings = it.build()
            }
        }
    }

    /**
     * Must run before scan() or connect(); on failure it posts the reason on ble and returns false
     * without fetching the scanner.
     */
    fun initialize(): Boolean {
        disconnecting = false
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        if (mBluetoothAdapter == null) {
            _ble.postValue(Event(BLE_ADAPTER_ERROR))
            Timber.e("Unable to obtain a BluetoothAdapter")
            return false
        } else {
            if (mBluetoothAdapter?.isEnabled != true) {
                _ble.postValue(Event(BLE_IS_NOT_ENABLED))
                return false
            }
        }

        initScanSettings()

        bluetoothScanner = mBluetoothAdapter?.bluetoothLeScanner

        // Created only on the first call, so later initialize() calls on other threads keep the
        // first thread's looper.
        if (sendCharacteristicHandler == null) {
            sendCharacteristicHandler = Handler()
        }

        _ble.postValue(Event(BLE_OK))
        return true
    }

    /**
     * Replaces the product list used for matching; the result is the same LiveData on every call.
     */
    fun scan(products: ArrayList<WDProduct>? = null): LiveData<Event<BluetoothDevice>> {
        scanProducts = products
        bluetoothScanner?.startScan(null, scanSettings, scanCallback)
        return _near
    }

    /**
     * Returns true once a connection attempt has started (or a reconnect was accepted); the
     * outcome itself arrives on connected.
     */
    fun connect(device: BleDevice): Boolean {
        disableConnectionTimer()
        // Clearing the connected value first drops the previous connection's result, so the
        // timeout runnable reports this attempt unless a new connection event arrives.
        _connected.postValue(null)
        disconnecting = false
        actualDevice = device
        if (mBluetoothAdapter == null) {
            Timber.w("BluetoothAdapter not initialized")
            return false
        }
        mBluetoothAdapter?.run {
            // Scanning stops before connecting, whichever branch follows.
            bluetoothScanner?.stopScan(scanCallback)

            val address = device.deviceInfo.address
            if (address.isEmpty()) {
                Timber.w("Unspecified address")
                return false
            }

            // Previously connected device.  Try to reconnect.
            if (!lastAddress.isNullOrEmpty() && address == lastAddress && mBluetoothGatt != null) {
                Timber.v("Trying to use an existing BluetoothGatt for connection")
                return mBluetoothGatt!!.connect()
            }

            (if (nearDevices.containsKey(address)) nearDevices[address] else getRemoteDevice(
                address
            ))?.let { remoteDevice ->
                // The previous device's Gatt is closed before it is replaced.
                mBluetoothGatt?.close()
                // From API 23 on, the connection uses autoConnect with LE transport; on older
                // versions it makes a direct attempt.
                mBluetoothGatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    remoteDevice.connectGatt(
                        this@BluetoothService, true, mGattCallback, BluetoothDevice.TRANSPORT_LE
                    )
                } else {
                    remoteDevice.connectGatt(this@BluetoothService, false, mGattCallback)
                }
                Timber.v("trying to create a new connection")
                // Recorded only when a new Gatt is opened, which enables the reuse branch on the
                // next call with this address.
                lastAddress = address

                // Example: with the default of 30, the timeout runnable checks connected after
                // 30000 ms.
                connectionTimeoutHandler.postDelayed(
                    connectionTimeoutRunnable,
                    (BLE_CONNECTION_TIMEOUT * 1000).toLong()
                )

                return true
            }
        }
        Timber.w("Device not found. Unable to unlock")
        return false
    }

    /**
     * The Gatt object is kept, so a later connect() to the same address can reuse it; the false on
     * connected comes from the callback, not from here.
     */
    fun disconnect() {
        disableConnectionTimer()
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Timber.w("BluetoothAdapter not initialized")
            return
        }

        // Clearing these values keeps observers that attach later from receiving the last
        // session's events.
        _discovered.postValue(null)
        _descriptor.postValue(null)
        _characteristic.postValue(null)
        _characteristicInternal.postValue(null)

        mBluetoothGatt?.disconnect()
    }

    /**
     * Gives the calling thread a looper if it has none; the existing handlers keep posting to the
     * loopers they were created on.
     */
    internal fun prepareLooper() {
        if (Looper.myLooper() == null){
            Looper.prepare()
        }
    }

    internal fun disableConnectionTimer() {
        prepareLooper()
        connectionTimeoutHandler.removeCallbacks(connectionTimeoutRunnable)
    }

    /**
     * Cancels only the current writeErrorRunnable, which belongs to the latest write.
     */
    internal fun disableCharacteristicTimer() {
        prepareLooper()
        writeErrorHandler.removeCallbacks(writeErrorRunnable)
    }

    /**
     * The failure is signalled as an ACTION_WRITE action with a null characteristic.
     */
    private fun errorWritingCharacteristic(
        gattCharacteristic: BluetoothGattCharacteristic?,
        disconnect: Boolean = false,
    ){
        _characteristicInternal.postValue(
            Event(
                CharacteristicAction(
                    CharacteristicAction.ACTION_WRITE,
                    null,
                )
            )
        )
    }

    /**
     * The read is started on the IO dispatcher and the shared LiveData is returned at once; the
     * result comes back through onCharacteristicRead.
     */
    fun readCharacteristic(gattCharacteristic: BluetoothGattCharacteristic?): LiveData<Event<CharacteristicAction>> {
        gattCharacteristic ?: return AbsentLiveData.create()
        try {
            GlobalScope.launch(Dispatchers.IO) {
                mBluetoothGatt!!.readCharacteristic(gattCharacteristic)
            }
        } catch (e: Exception) {
            return AbsentLiveData.create()
        }
        return characteristicInternal
    }

    /**
     * A String goes through toHexByteArray when isByteArray is true, otherwise it is stored with
     * setValue(String); a ByteArray is stored as is. Any other type, or null, writes the
     * characteristic's current value.
     */
    fun <T> writeCharacteristic(
        gattCharacteristic: BluetoothGattCharacteristic?,
        value: T? = null,
        isByteArray: Boolean = true,
    ): LiveData<Event<CharacteristicAction>> {
        gattCharacteristic ?: return AbsentLiveData.create()
        if (value is String) {
            if (isByteArray) {
                gattCharacteristic.value = value.toHexByteArray()
            } else {
                gattCharacteristic.setValue(value)
            }
        } else if (value is ByteArray) {
            gattCharacteristic.value = value
        }

        // Unless a successful write callback cancels it first, this runnable posts a write error
        // after 5000 ms.
        writeErrorRunnable = object : Runnable {
            override fun run() {
                errorWritingCharacteristic(gattCharacteristic, true)
            }
        }

        writeErrorHandler?.postDelayed(writeErrorRunnable, 5000)

        try {
            GlobalScope.launch(Dispatchers.IO) {
                mBluetoothGatt!!.writeCharacteristic(gattCharacteristic)
            }
        } catch (e: Exception) {
            errorWritingCharacteristic(gattCharacteristic)
            return AbsentLiveData.create()
        }
        return characteristicInternal
    }

    /**
     * Enables the notification locally, then writes the enable value to the descriptor named by
     * uuidName; onDescriptorWrite reports the result on the returned LiveData.
     */
    fun enableNotification(
        gattCharacteristic: BluetoothGattCharacteristic?,
        uuidName: String,
    ): LiveData<Event<BluetoothGattDescriptor>> {
        gattCharacteristic ?: return AbsentLiveData.create()
        mBluetoothGatt!!.setCharacteristicNotification(gattCharacteristic, true)
        val descriptor = gattCharacteristic.getDescriptor(UUID.fromString(uuidName))
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        mBluetoothGatt!!.writeDescriptor(descriptor)
        return _descriptor
    }

    /**
     * Same steps as enableNotification, but the descriptor receives the indication value.
     */
    fun enableIndication(
        gattCharacteristic: BluetoothGattCharacteristic?,
        uuidName: String,
    ): LiveData<Event<BluetoothGattDescriptor>> {
        gattCharacteristic ?: return AbsentLiveData.create()
        mBluetoothGatt!!.setCharacteristicNotification(gattCharacteristic, true)
        val descriptor = gattCharacteristic.getDescriptor(UUID.fromString(uuidName))
        descriptor.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
        mBluetoothGatt!!.writeDescriptor(descriptor)
        return _descriptor
    }

    /**
     * observeForever means the observer stays registered until it is removed; T must fit the
     * Event<CharacteristicAction> values posted there, since the cast is unchecked.
     */
    fun <T> addUpdateObserver(uuid: UUID, observer: Observer<T>) {
        if (!_characteristicMap.containsKey(uuid.toString())) {
            _characteristicMap[uuid.toString()] = MutableLiveData()
        }
        (_characteristicMap[uuid.toString()] as LiveData<T>).observeForever(observer)
    }

    /**
     * Removing one observer also drops this UUID's whole stream, so other observers of the UUID
     * stop getting updates.
     */
    fun <T> removeUpdateObserver(uuid: UUID, observer: Observer<T>) {
        if (_characteristicMap.containsKey(uuid.toString())) {
            (_characteristicMap[uuid.toString()] as LiveData<T>).removeObserver(observer)
            _characteristicMap.remove(uuid.toString())
        }
    }

    /**
     * Detaches the observer from every UUID stream and then empties the map, so no per-UUID
     * updates are posted until addUpdateObserver registers again.
     */
    fun <T> removeUpdateObservers(observer: Observer<T>) {
        if (_characteristicMap.size > 0){
            _characteristicMap.entries.forEach {
                (it.value as LiveData<T>).removeObserver(observer)
            }
            _characteristicMap.clear()
        }
    }
}
