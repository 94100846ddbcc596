/*
 * Continues from a start-challenge response. An ok StartChallengeResponse has its sc bytes written
 * to characteristic 0000ff03, and a confirmed write triggers device.checkClient after a 100 ms
 * pause. A null, dataless or not-ok response does nothing at all, while a failed write posts false
 * to _connectData.
 */
package com.rentaren.wdconnectivity.vo.watchman

import com.rentaren.common.util.Event
import com.rentaren.wdconnectivity.extensions.observeCharacteristicEvent
import com.rentaren.wdconnectivity.vo.CharacteristicAction
import com.rentaren.wdnetwork.vo.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class StartChallengeObserver(private val device: WDDevice) : (Resource<StartChallengeResponse>?)->Unit {
    override fun invoke(resource: Resource<StartChallengeResponse>?) {
        resource?.data?.takeIf { it.isOk() }?.let { startChallengeResponse ->
            //The sc parameter will have the bytes for the char
            Timber.v("Starting check client process")
            // Write SC value to the characteristic
            device.wdManager.writeCharacteristic(device.gattCharacteristics["0000ff03"], startChallengeResponse.sc!!)
                .observeCharacteristicEvent(device.gattCharacteristics["0000ff03"]) { publicChar ->
                    Timber.v("Public key write")
                    // A handled event or a non-write action counts as failure and posts false in
                    // the else branch.
                    if (publicChar.getContentIfNotHandled() != null && publicChar.peekContent().action == CharacteristicAction.ACTION_WRITE) {
                        Timber.v("Public key has content")
                        //Wait briefly before reading back from the device
                        GlobalScope.launch {
                            delay(100)
                            // checkClient runs on the main dispatcher in a child of the
                            // GlobalScope coroutine, after the delay has run on a background one.
                            launch(Dispatchers.Main) {
                                device.checkClient()
                            }
                        }
                    } else {
                        device._connectData.postValue(false)
                    }
                }
        }
    }
}
