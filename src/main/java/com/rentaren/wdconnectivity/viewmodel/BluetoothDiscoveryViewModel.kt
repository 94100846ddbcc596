/*
 * Manages one Bluetooth device connection at a time and exposes its state to the UI as LiveData.
 * Construction binds BluetoothService and publishes it through a companion LiveData that every
 * instance shares, and initScan reads that service. connect turns a WDProduct into a BleDevice,
 * registers this class as its manager callbacks, starts a timeout and begins connecting.
 * onDeviceReady then runs unlock against the repository and reports the result through isConnected
 * and connected. Most other public methods forward LiveData from the current device, or return
 * AbsentLiveData when there is no device or it is the wrong subtype; disconnected() is the shared
 * teardown.
 */
package com.rentaren.wdconnectivity.viewmodel

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import com.rentaren.common.util.Event
import com.rentaren.common.vo.models.DeviceConfiguration
import com.rentaren.common.vo.models.WDProduct
import com.rentaren.wdconnectivity.ble.WDManagerCallbacks
import com.rentaren.wdconnectivity.extensions.observeOnce
import com.rentaren.wdconnectivity.repository.ConnectivityRepository
import com.rentaren.wdconnectivity.services.BluetoothService
import com.rentaren.wdconnectivity.vo.BleDevice
import com.rentaren.wdconnectivity.vo.desi.WDKnob
import com.rentaren.wdconnectivity.vo.watchman.WDDevice
import com.rentaren.wdconnectivity.vo.watchman.WDGravity
import com.rentaren.wdconnectivity.vo.watchman.WDModuleDevice
import com.rentaren.wdconnectivity.vo.watchman.WDMot
import com.rentaren.wdnetwork.util.AbsentLiveData
import com.rentaren.wdnetwork.vo.Resource
import com.rentaren.wdnetwork.vo.Status

import java.io.File
import java.io.IOException

import javax.inject.Inject

import timber.log.Timber

/**
 * Receives the device's connection callbacks directly, because initDevice registers this instance
 * through setManagerCallbacks.
 */
class BluetoothDiscoveryViewModel @Inject constructor(
        private val context: Context,
        internal val connectivityRepository: ConnectivityRepository
) : ViewModel(), WDManagerCallbacks {

    /**
     * When true, connect logs device information to a file, and onDeviceConnected starts the
     * repeating open/close loop.
     */
    var testMode = false

    /**
     * Refreshed by initAdapter, which also reports whether the adapter is missing or turned off.
     */
    private var mBluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    /**
     * The current device: initDevice replaces it, disconnected() sets it to null, and every
     * forwarding method reads it at call time.
     */
    var bluetoothDevice : BleDevice? = null

    companion object {

        /**
         * Measured in seconds; connect multiplies it by 1000, so the default 30 arms a 30000 ms
         * timeout. The setter also copies each new value into
         * BluetoothService.BLE_CONNECTION_TIMEOUT, so both stay equal after an assignment.
         */
        var CONNECT_TIMEOUT = 30
        set(value) {
            BluetoothService.BLE_CONNECTION_TIMEOUT = value
            field = value
        }

        /**
         * Kept in the companion, so it is shared by all instances; each instance's init posts its
         * bound service here.
         */
        internal val bluetoothService: MutableLiveData<BluetoothService> = MutableLiveData()

    }

    /**
     * Carries one of the BluetoothService status codes posted by initAdapter, wrapped in Event so
     * each code is handled once.
     */
    private val _ble = MutableLiveData<Event<Int>>()
    val ble: LiveData<Event<Int>>
        get() = _ble

    /**
     * Reports the unlock outcome: true after a successful unlock, false just before a failed one
     * disconnects.
     */
    private val _connected = MutableLiveData<Event<Boolean>>()

    val connected : LiveData<Event<Boolean>>
        get() = _connected

    /**
     * Handler() attaches to the looper of the thread that builds the view model, and the timeout
     * runnable runs on that thread.
     */
    private val connectionTimeoutHandler = Handler()
    private val connectionTimeoutRunnable = Runnable {
        Timber.v("Connection timeout fired!")
        // The `!= true` test also covers null, so the timeout tears down a connection that has
        // never reported a result.
        if(isConnected.value != true) {
            disconnect()
            disconnected()
        }
    }

    /**
     * Null until the first result arrives; the timeout and disconnected() compare it with true and
     * false, so null counts as not connected.
     */
    var isConnected = MutableLiveData<Boolean>()

    init {
        // Starts BluetoothService and publishes it, initialized, for initScan.
        context.bindService(Intent(context, BluetoothService::class.java), object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                // apply calls initialize() before the service is posted, so observers and initScan
                // only ever see an initialized service.
                bluetoothService.postValue((binder as BluetoothService.LocalBinder).service.apply { initialize() })
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }, Context.BIND_AUTO_CREATE)
    }

    private fun initBluetoothObservers(service: BluetoothService) {


    }

    /**
     * Connects the current device once a service arrives; it does nothing while no device has been
     * chosen.
     */
    private val bluetoothObserver = Observer<BluetoothService> {
        bluetoothDevice?.let { device ->

            initBluetoothObservers(it)

            it?.connect(device)

        }
    }

    private val connectedObserver = object : Observer<Event<Boolean>> {
        override fun onChanged(it: Event<Boolean>?) {
            it?.let { event ->
                event.peekContent()?.let {
                    // getContentIfNotHandled returns the value only on its first read, so a
                    // re-delivered event is not acted on twice.
                    event.getContentIfNotHandled()?.let {
                        if (it) {

                            Timber.i("Connected!")

                            if(testMode) {
                                Handler().postDelayed({
                                    wDeviceTest()
                                }, 3000)
                            }

                        } else {
                            Timber.i("Disconnected!")
                            disconnected()
                        }
                    }
                }
            }
        }
    }

    /**
     * Looper.prepare throws if the thread already has a looper, so it is only called when none
     * exists.
     */
    private fun prepareLooper() {
        if (Looper.myLooper() == null)
            Looper.prepare()
    }

    // Test mode: keeps opening and closing the device while it stays connected
    private fun wDeviceTest() {


        // The loop stops once isConnected is no longer true. Each cycle opens after 500 ms, closes
        // 7000 ms later and restarts 6000 ms after that, about 13.5 s per cycle.
        if(isConnected.value == true) {

            Handler().postDelayed({
                Timber.i("Test - Opening device")
                open()
                Handler().postDelayed({
                     Timber.i("Test - Closing device")
                     close()
                     Handler().postDelayed({
                         wDeviceTest()
                     }, 6000)
                }, 7000)
            }, 500)
        }
    }

    private fun clearObservers() {
        bluetoothDevice?.removeObservers()
        connectivityRepository.challengeRepository.resetLiveData()
    }

    /**
     * The false value is posted only when the state is not already false, so observers get no
     * repeated false; a null state still gets one.
     */
    private fun disconnected() {
        if (isConnected.value != false) {
            isConnected.postValue(false)
        }
        // Observers are removed before the device disconnects and its reference is dropped, so no
        // listener remains on a discarded device.
        clearObservers()
        bluetoothDevice?.disconnect()
        bluetoothDevice = null
    }

    fun initAdapter() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        // The let block yields Unit whenever an adapter exists, so the run branch runs only for a
        // null adapter. An early return keeps BLE_OK from also being posted.
        mBluetoothAdapter?.let {
            if (!it.isEnabled) {
                _ble.postValue(Event(BluetoothService.BLE_IS_NOT_ENABLED))
                return
            }
        } ?: run {
            _ble.postValue(Event(BluetoothService.BLE_ADAPTER_ERROR))
            Timber.e("Unable to obtain a BluetoothAdapter")
            return
        }

        _ble.postValue(Event(BluetoothService.BLE_OK))
    }



    fun initDevice(product: WDProduct) {
        var productDevice : BleDevice? = null
        // Cleared first, so a product with no type key or no deviceInfo leaves no device, and
        // connect then does nothing.
        bluetoothDevice = null

        // The type key picks the subclass: for example, "utopic" or "wKnob" gives WDKnob, and any
        // key not listed falls back to WDDevice.
        product.product_type?.key?.let { keyType -> product.deviceInfo?.let {  deviceInfo ->
            productDevice = when(keyType) {
                "wMot" -> WDMot(context, deviceInfo)
                "wGravity" -> WDGravity(context, deviceInfo)
                "utopic", "wKnob" -> WDKnob(context, deviceInfo)
                else -> WDDevice(context, deviceInfo)
            }
        } }

        productDevice?.apply {
            // Callbacks are set before the device is published, so no callback can arrive for a
            // device missing its manager.
            setManagerCallbacks(this@BluetoothDiscoveryViewModel)
            bluetoothDevice = productDevice
        }

    }



    fun initScan(products: ArrayList<WDProduct>? = null): LiveData<Event<BluetoothDevice>> {
        // Returns AbsentLiveData until the service binding has been published, so an early call
        // gets no scan results.
        return bluetoothService.value?.scan(products) ?: AbsentLiveData.create()
    }

    @Throws(IOException::class)
    fun connect(product: WDProduct) {

        prepareLooper()
        // Any pending timeout is cancelled first, so at most one timeout is waiting when a new
        // connection starts.
        connectionTimeoutHandler.removeCallbacks(connectionTimeoutRunnable)

        initDevice(product)


        bluetoothDevice?.let {
            // The timeout is armed only when initDevice produced a device.
            connectionTimeoutHandler.postDelayed(connectionTimeoutRunnable, (CONNECT_TIMEOUT * 1000).toLong())
            it.connect()

            if(testMode) {
                val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "device-information-data.txt")
                // Empties the file on each connect; every later information value is appended, and
                // the forever observer stays attached.
                file.writeText("")
                it.information?.observeForever {
                    file.appendText(it + "\n ")
                    Timber.i("Device Information => " + it)
                }
            }
        }
    }

    fun disconnect() {
        prepareLooper()
        // Cancels the timeout and asks the device to disconnect. Clearing bluetoothDevice happens
        // later, in disconnected(), once onDeviceDisconnected arrives.
        connectionTimeoutHandler.removeCallbacks(connectionTimeoutRunnable)
        bluetoothDevice?.disconnect()
    }

    fun open() {
        bluetoothDevice?.open()
    }

    fun close() {
        bluetoothDevice?.close()
    }

    fun stop() {
        bluetoothDevice?.stop()
    }

    fun onConfigurationUpdate() : LiveData<String> {
        return bluetoothDevice?.configurationUpdate ?: AbsentLiveData.create()
    }

    fun doorState() : LiveData<Int> {
        return bluetoothDevice?.doorState ?: AbsentLiveData.create()
    }

    fun doorStateChanged() : LiveData<Int> {
        return bluetoothDevice?.doorStateChanged ?: AbsentLiveData.create()
    }

    fun extendedDoorState() : LiveData<Int> {

        // apply keeps the receiver nullable; a null device fails the `is WDGravity` check and
        // falls through to AbsentLiveData. The next three methods follow the same pattern.
        bluetoothDevice.apply {
            if(this is WDGravity) {
                return this.extendedDoorState
            }
        }

        return AbsentLiveData.create()
    }

    fun extendedDoorStateChanged() : LiveData<Int> {

        bluetoothDevice.apply {
            if(this is WDGravity) {
                return this.extendedDoorStateChanged
            }
        }

        return AbsentLiveData.create()
    }

    fun actionStatus() : LiveData<Int> {

        bluetoothDevice.apply {
            if(this is WDGravity) {
                return this.actionStatus
            }
        }

        return AbsentLiveData.create()
    }

    fun alarmStatus() : LiveData<Int> {

        bluetoothDevice.apply {
            if(this is WDGravity) {
                return this.alarmStatus
            }
        }

        return AbsentLiveData.create()
    }

    fun battery() : LiveData<Int> {
        return bluetoothDevice?.battery ?: AbsentLiveData.create()
    }

    fun setAdvertising(adversiting: Int) : LiveData<Resource<Boolean>> {

        bluetoothDevice.apply {
            // Only WDDevice instances support advertising; every other device type gets
            // AbsentLiveData.
            if(this is WDDevice) {
                return this.setAdvertising(adversiting)
            }
        }

        return AbsentLiveData.create()

    }

    fun updateConfiguration(deviceConfiguration: DeviceConfiguration): LiveData<Resource<Boolean>> {

        bluetoothDevice?.apply {
           var results = this.updateConfiguration(deviceConfiguration)

            val observer = MediatorLiveData<Resource<Boolean>>()
            // The first result whose status is not LOADING, success or error, cancels the timeout
            // and runs the full teardown before it is forwarded, so the device is dropped after a
            // configuration update.
            observer.addSource(results) {

                if(Status.LOADING != it.status) {
                    prepareLooper()
                    connectionTimeoutHandler.removeCallbacks(connectionTimeoutRunnable)
                    disconnected()
                }
                observer.postValue(it)

            }
            return observer
        }

        return AbsentLiveData.create()
    }

    fun checkModuleType() : LiveData<Resource<Int>> {

        (bluetoothDevice as? WDModuleDevice)?.let {
            return it.checkModule()
        }

        return AbsentLiveData.create()
    }

    fun readIccid() : LiveData<Event<String>> {

        (bluetoothDevice as? WDModuleDevice)?.let {
            return it.getIccid()
        }

        return AbsentLiveData.create()
    }

    private val discoverObserver = object :Observer<Event<Boolean>> {

        override fun onChanged(it: Event<Boolean>?) {
            it?.let { event ->
                event.peekContent()?.let {
                    event.getContentIfNotHandled()?.let {
                        if (it) {
                            // Once discovery succeeds, GATT services are taken from the shared
                            // service; if they cannot be set up, or discovery fails, the link is
                            // disconnected.
                            val service = bluetoothService.value!!
                            Timber.i("Discovered!")

                            Timber.d(service.gattServices?.toString())

                            if (bluetoothDevice!!.initGattServices(service)) {

                                bluetoothDevice!!.unlock(connectivityRepository).observeOnce {

                                    it?.let {

                                        prepareLooper()
                                        connectionTimeoutHandler.removeCallbacks(connectionTimeoutRunnable)

                                        if (it) {
                                            isConnected.postValue(true)
                                            _connected.postValue(Event((true)))
                                        } else {
                                            Timber.i("Not connected! Closing ble connection!")
                                            _connected.postValue(Event((false)))
                                            disconnect()
                                        }

                                    }

                                }

                            } else {
                                disconnect()
                            }
                        } else {
                            disconnect()
                        }
                    }
                }
            }
        }
    }

    override fun onDeviceConnecting(device: BluetoothDevice) {

    }

    override fun onDeviceConnected(device: BluetoothDevice) {
        Timber.i("Connected!")

        if(testMode) {
            Handler().postDelayed({
                wDeviceTest()
            }, 3000)
        }

    }

    override fun onDeviceDisconnecting(device: BluetoothDevice) {

    }

    override fun onDeviceDisconnected(device: BluetoothDevice) {
        disconnected()
    }

    /**
     * Link loss, errors and unsupported devices only disconnect; the full teardown waits for
     * onDeviceDisconnected.
     */
    override fun onLinkLossOccurred(device: BluetoothDevice) {
        disconnect()
    }

    override fun onServicesDiscovered(device: BluetoothDevice, optionalServicesFound: Boolean) {

    }

    override fun onDeviceReady(device: BluetoothDevice) {

        // observeOnce takes one unlock result; a null result is ignored and leaves the timeout
        // running. Any non-null result cancels the timeout; false also reports failure and
        // disconnects.
        bluetoothDevice!!.unlock(connectivityRepository).observeOnce {

            it?.let {

                prepareLooper()
                connectionTimeoutHandler.removeCallbacks(connectionTimeoutRunnable)

                if (it) {
                    isConnected.postValue(true)
                    _connected.postValue(Event((true)))
                } else {
                    Timber.i("Not connected! Closing ble connection!")
                    _connected.postValue(Event((false)))
                    disconnect()
                }

            }

        }

    }

    override fun onBondingRequired(device: BluetoothDevice) {

    }

    override fun onBonded(device: BluetoothDevice) {

    }

    override fun onBondingFailed(device: BluetoothDevice) {

    }

    override fun onError(device: BluetoothDevice, message: String, errorCode: Int) {
        disconnect()
    }

    override fun onDeviceNotSupported(device: BluetoothDevice) {
        disconnect()
    }

}
