/*
 * A module device whose check reports success with value 1 at once and whose allowClose stays
 * false.
 */
package com.rentaren.wdconnectivity.vo.watchman

import android.content.Context
import androidx.lifecycle.LiveData
import com.rentaren.common.vo.models.DeviceInfo
import com.rentaren.wdnetwork.vo.Resource

class WDEco (context: Context, deviceInfo: DeviceInfo) : WDModuleDevice (context, deviceInfo) {

    override var allowClose: Boolean = false

    override fun checkModule(): LiveData<Resource<Int>> {
        // postValue delivers the value later on the main thread, so callers read the result by
        // observing the returned LiveData.
        checkModuleResponse.postValue(Resource.success(1))
        return checkModuleResponse
    }
}
