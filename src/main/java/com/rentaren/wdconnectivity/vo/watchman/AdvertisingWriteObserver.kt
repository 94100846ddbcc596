/*
 * Turns a write event on the advertising characteristic into success(true) on the shared
 * advertisingData LiveData. It is invoked as a plain function with each characteristic event.
 */
package com.rentaren.wdconnectivity.vo.watchman

import androidx.lifecycle.MutableLiveData
import com.rentaren.common.util.Event
import com.rentaren.wdconnectivity.vo.CharacteristicAction
import com.rentaren.wdnetwork.vo.Resource
import timber.log.Timber

class AdvertisingWriteObserver(private val advertisingData: MutableLiveData<Resource<Boolean>>) : (Event<CharacteristicAction>)->Unit {
    override fun invoke(settingsWriteChar: Event<CharacteristicAction>) {
        Timber.v("Advertising char write!")
        // peekContent is used without consuming the event, so a repeated delivery posts success
        // again. Non-write actions post nothing.
        if (settingsWriteChar.peekContent() != null) {
            if (settingsWriteChar.peekContent().action == CharacteristicAction.ACTION_WRITE) {
                //This means that writing to advertising characteristic was successful
                Timber.v("Advertising char write content!")
                this.advertisingData.postValue(Resource.success(true))
            }
        }
    }
}
