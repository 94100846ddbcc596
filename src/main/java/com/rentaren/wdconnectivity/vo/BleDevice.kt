/*
 * Base class for a Bluetooth LE door device. It holds the device's info, a WDManager built for
 * this device, and a map of GATT characteristics stored under a key that each subclass chooses. A
 * typical flow runs connect(), then initGattServices, which fills the map and asks the subclass to
 * check it, then unlock(), which stores the repository and hands off to the subclass's
 * unlockDevice. Subclasses post door, battery and text updates to protected MutableLiveData
 * fields, and callers read them through read-only LiveData views. sendBattery and
 * sendConfiguration reach the backend only after unlock() has stored a repository.
 */
package com.rentaren.wdconnectivity.vo

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.rentaren.common.util.Event
import com.rentaren.common.vo.models.DeviceConfiguration
import com.rentaren.common.vo.models.DeviceInfo
import com.rentaren.wdconnectivity.ble.WDManager
import com.rentaren.wdconnectivity.ble.WDManagerCallbacks
import com.rentaren.wdconnectivity.extensions.observeResource
import com.rentaren.wdconnectivity.repository.ConnectivityRepository
import com.rentaren.wdconnectivity.services.BluetoothService
import com.rentaren.wdnetwork.vo.Resource
import com.rentaren.wdnetwork.vo.body.ProductBatteryBody
import com.rentaren.wdnetwork.vo.body.ProductConfigurationBody

import java.util.HashMap

import no.nordicsemi.android.ble.data.Data

import timber.log.Timber

/**
 * The base class only keeps shared state and wiring. Subclasses supply the GATT key, the service
 * check, status parsing, notifications and the open, close and unlock actions.
 */
abstract class BleDevice(val context: Context, val deviceInfo: DeviceInfo) {

    /**
     * Set only by initGattServices(BluetoothService).
     */
    protected var bluetoothService: BluetoothService? = null
    /**
     * Set only by initGattServices(WDManager), and may be a different object from wdManager.
     */
    protected var bluetoothManager: WDManager? = null

    protected var doorLastState: Int? = null

    var connectivityRepository: ConnectivityRepository? = null
        protected set

    /**
     * Keys come from getGattKey, so when two characteristics share a key, the one found last in
     * service order is kept.
     */
    var gattCharacteristics: MutableMap<String, BluetoothGattCharacteristic> =  HashMap()
        protected set

    /**
     * Built in the constructor with this device passed in, so setManagerCallbacks and connect can
     * be called at once.
     */
    var wdManager : WDManager =
            WDManager(context, this)
        protected set

    // Live Data Settings
    val _connectData = MutableLiveData<Boolean>()
    /**
     * Read-only view of _connectData.
     */
    protected val connectData: LiveData<Boolean>
        get() = this._connectData

    protected val _doorState = MutableLiveData<Int>()
    val doorState: LiveData<Int>
        get() = this._doorState

    protected val _doorStateChanged = MutableLiveData<Int>()
    val doorStateChanged: LiveData<Int>
        get() = this._doorStateChanged

    protected val _battery = MutableLiveData<Int>()
    val battery: LiveData<Int>
        get() = this._battery

    /**
     * Wrapped in Event, and posted an empty-string Event by the default getIccidData.
     */
    val iccid = MutableLiveData<Event<String>>()

    protected val _configurationUpdate = MutableLiveData<String>()
    val configurationUpdate: LiveData<String>
        get() = this._configurationUpdate

    protected val _information = MutableLiveData<String>()
    val information: LiveData<String>
        get() = this._information

    val configuration = MutableLiveData<Resource<Boolean>>()

    // Live Data Settings - End

    protected var lastBattery: Int = -1

    /**
     * By default open and close are allowed and stop is not; subclasses override these flags.
     */
    open var allowOpen = true

    open var allowClose = true

    open var allowStop = false

    /**
     * Passes the callbacks straight to wdManager; this class keeps no reference to them.
     */
    fun setManagerCallbacks(managerCallbacks: WDManagerCallbacks) {
        wdManager.setGattCallbacks(managerCallbacks)
    }

    fun connect() {
        // Skips the connect call when the manager already reports a link, so repeated connect()
        // calls do not start a second connection. Nordic BLE 2.2.0-alpha04 sets up the manager's
        // request handler in its first connect, and isConnected throws before that; gattServices
        // stays null until a connection has found services.
        if(wdManager.gattServices == null || !wdManager.isConnected)
            wdManager.connect(deviceInfo.address)
    }

    /**
     * Stores the service even when it reports no services, and then returns false. Otherwise it
     * rebuilds the map and returns whatever checkGattServices decides.
     */
    fun initGattServices(service: BluetoothService): Boolean {

        bluetoothService = service
        // Get all available BLE services
        val gattServices = service.gattServices

        //  If no services found, service is not valid
        if (gattServices != null) {

            // Clearing first removes characteristics from an earlier connection, so
            // checkGattServices sees only the current ones.
            gattCharacteristics.clear()

            // Loops through available GATT Services.
            for(gattService in gattServices) {

                Timber.i("Service: %s", gattService.uuid.toString())
                for(gattCharacteristic in gattService.characteristics) {
                    gattCharacteristics[this.getGattKey(gattCharacteristic)] = gattCharacteristic
                    Timber.i(gattCharacteristic.uuid.toString())
                }
            }

            return this@BleDevice.checkGattServices()
        }

        return false
    }

    /**
     * Unlike the BluetoothService overload, this clears the map before the null check, so a
     * manager with no discovered services leaves the map empty.
     */
    fun initGattServices(manager: WDManager): Boolean {

        bluetoothManager = manager

        gattCharacteristics.clear()
        if(manager.gattServices == null) return false


        // Loop through available GATT services.
        for (gattService in manager.gattServices!!) {
            Timber.i("Service: %s", gattService.uuid.toString())

            for(gattCharacteristic in gattService.characteristics) {
                gattCharacteristics[this.getGattKey(gattCharacteristic)] = gattCharacteristic
                Timber.i(gattCharacteristic.uuid.toString())
            }
        }

        return checkGattServices()
    }

    /**
     * Performs initial unlock actions for all devices, which are:
     *      0. Store a reference of the ConnectivityRepository
     *      1. Unlock BLE device
     *
     * @param connectivityRepository The Repository associated with the device connected
     * @return LiveData<Boolean>
     */
    fun unlock(connectivityRepository: ConnectivityRepository?): LiveData<Boolean> {
        // Stored before unlockDevice runs, so the subclass's unlock path, sendBattery and
        // sendConfiguration can reach the backend.
        this.connectivityRepository = connectivityRepository
        return unlockDevice()
    }

    /**
     * Sends only when the device has a configuration and the repository and its productRepository
     * both exist. The resource callback ignores each result.
     */
    open fun sendConfiguration()
    {
        if(deviceInfo.configuration != null && connectivityRepository != null && connectivityRepository?.productRepository != null) {
            val request = connectivityRepository!!.productRepository!!.sendConfiguration(
                ProductConfigurationBody(
                    deviceInfo.product_id, deviceInfo.configuration!!))

            if(request != null)
                request.observeResource { resource -> }
        }
    }

    //===================================================================================
    // Cloud update for Product events
    //===================================================================================
    /**
     * Send battery value to backend
     */
    protected fun sendBattery(battery: Int) {

        // Only changed values are sent. lastBattery starts at -1, so a first reading of 80 is sent
        // and a repeated 80 is skipped. The value is recorded even when no repository exists, so a
        // reading taken before unlock is not resent later.
        if(lastBattery != battery) {
            lastBattery = battery
            // Send data to backend
            if (connectivityRepository != null && connectivityRepository?.productRepository != null) {
                val request = connectivityRepository!!.productRepository!!.sendBattery(
                    ProductBatteryBody(deviceInfo.product_id, battery)
                )

                if(request != null)
                    request.observeResource { resource ->  }
            }
        }
    }

    /**
     * Order is: observers removed, notifications reset, a disconnect request queued, then the
     * manager closed.
     */
    open fun disconnect() {
        removeObservers()
        wdManager.resetNotifications()
        wdManager.disconnect().enqueue()
        wdManager.close()
    }

    /**
     * The default ignores its argument and returns configuration without posting to it; subclasses
     * override this.
     */
    open fun updateConfiguration(deviceConfiguration: DeviceConfiguration): LiveData<Resource<Boolean>> {
        return configuration
    }

    open fun getIccidData(): LiveData<Event<String>> {
        // postValue delivers on the main thread later, so observers receive the empty-string Event
        // asynchronously.
        iccid.postValue(Event(""))
        return iccid
    }

    fun removeObservers() {
    }

    abstract fun open()

    abstract fun close()

    open fun stop()
    {

    }

    abstract fun unlockDevice(): LiveData<Boolean>

    protected abstract var characteristicObserver: Observer<Event<CharacteristicAction?>?>

    abstract fun parseStatusData(data: Data)

    abstract fun enableNotifications()

    /**
     * Produces the key under which initGattServices stores each characteristic in
     * gattCharacteristics.
     */
    abstract fun getGattKey(gattCharacteristic: BluetoothGattCharacteristic): String

    /**
     * Called after the characteristic map is filled; its result becomes the return value of
     * initGattServices.
     */
    abstract fun checkGattServices(): Boolean




    /**
     * Door states are bit flags: CLOSE is 1, OPEN is 2 and FORCED is 8, while INDET (0) sets no
     * bit. A state can therefore combine flags, for example OPEN or FORCED gives 10.
     */
    companion object {
        //===================================================================================
        // Constants with values
        //===================================================================================
        const val DOOR_STATE_INDET =    0

        const val DOOR_STATE_CLOSE =    1 shl 0

        const val DOOR_STATE_OPEN =     1 shl 1

        const val DOOR_STATE_FORCED = 1 shl 3
        //===================================================================================
        // Constants with values - End
        //===================================================================================
    }
}
