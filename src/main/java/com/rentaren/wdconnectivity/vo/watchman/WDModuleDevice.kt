package com.rentaren.wdconnectivity.vo.watchman

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.rentaren.common.util.Event
import com.rentaren.common.vo.models.DeviceInfo
import com.rentaren.wdconnectivity.extensions.getAsciiValue
import com.rentaren.wdconnectivity.extensions.observeCharacteristicEvent
import com.rentaren.wdconnectivity.extensions.observeOnce
import com.rentaren.wdconnectivity.extensions.observeResource
import com.rentaren.wdconnectivity.vo.CharacteristicAction
import com.rentaren.wdnetwork.vo.Resource
import com.rentaren.wdnetwork.vo.Status

/**
 * Definition of a Watchman device that may carry a communication module (SIM card), whose ICCID
 * is read from 0000ff09, and that reports an extended door state.
 */
open class WDModuleDevice(context: Context, deviceInfo: DeviceInfo) : WDDevice(context, deviceInfo) {

    companion object {
        const val ICCID_CHAR = "0000ff09"
    }

    /**
     * Starts null, so the first extended state always differs from the last one.
     */
    protected var extendedDoorLastState: Int? = null

    protected val _extendedDoorState = MutableLiveData<Int>()
    val extendedDoorState: LiveData<Int>
        get() = this._extendedDoorState

    protected val _extendedDoorStateChanged = MutableLiveData<Int>()
    val extendedDoorStateChanged: LiveData<Int>
        get() = this._extendedDoorStateChanged

    /**
     * One LiveData shared by all checkModule calls. Every call posts into it.
     */
    protected val checkModuleResponse = MutableLiveData<Resource<Int>>()

    open fun getIccid(): LiveData<Event<String>> {
        return readIccid(ICCID_CHAR)
    }

    /**
     * Reads the ICCID as text from the given characteristic; an empty string when the device has
     * no such characteristic or the read fails.
     */
    open fun readIccid(char: String): LiveData<Event<String>> {
        return readModuleCharacteristic(char)
    }

    /**
     * Posts the module type: 1 when the module answers with an ICCID, 0 otherwise.
     */
    open fun checkModule(): LiveData<Resource<Int>> {
        readModuleCharacteristic(ICCID_CHAR).observeOnce { iccid ->
            checkModuleResponse.postValue(Resource.success(if (iccid.peekContent().isEmpty()) 0 else 1))
        }
        return checkModuleResponse
    }

    /**
     * Calls back with true when checkModule reports a module.
     */
    fun checkModuleStatus(callback: (Boolean) -> Unit) {
        checkModule().observeResource { resource ->
            if (resource.status != Status.LOADING) {
                callback(resource.status == Status.SUCCESS && (resource.data ?: 0) > 0)
            }
        }
    }

    private fun readModuleCharacteristic(char: String): LiveData<Event<String>> {
        val value = MutableLiveData<Event<String>>()
        val characteristic = gattCharacteristics[char]
        // Without the characteristic the answer is an empty string at once, with no read.
        if (characteristic == null) {
            value.postValue(Event(""))
            return value
        }
        wdManager.readCharacteristicData(characteristic)
            .observeCharacteristicEvent(characteristic) { event ->
                val action = event.getContentIfNotHandled()
                // Any event other than a completed read, and a read with no value, yields an empty
                // string.
                value.postValue(Event(if (action?.action == CharacteristicAction.ACTION_READ) action.characteristic?.getAsciiValue() ?: "" else ""))
            }
        return value
    }
}
