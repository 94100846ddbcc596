/*
 * Attaches forever-observers that remove themselves once a wanted value arrives: a finished
 * Resource, an unhandled Event, an unhandled event for a matching characteristic UUID, or any
 * first value. They need no lifecycle owner and stay registered until their own condition removes
 * them.
 */
package com.rentaren.wdconnectivity.extensions

import android.bluetooth.BluetoothGattCharacteristic
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.rentaren.common.util.Event
import com.rentaren.wdconnectivity.vo.CharacteristicAction
import com.rentaren.wdnetwork.vo.Resource
import com.rentaren.wdnetwork.vo.Status

fun <T> LiveData<T>.observeResource(observer: (T) -> Unit) {
    observeForever(object: Observer<T> {
        override fun onChanged(values: T) {

            observer(values)

            // A LOADING Resource keeps the observer attached, and so does any non-Resource value,
            // though each value is still passed on.
            if (values != null &&
                values is Resource<*> && values.status != Status.LOADING) {
                removeObserver(this)
            }
        }
    })
}

fun <T> LiveData<T>.observeEvent(observer: (T) -> Unit) {
    observeForever(object: Observer<T> {
        override fun onChanged(values: T) {

            values?.let {
                val event = values as? Event<*>
                // Only an unhandled Event reaches the callback; this code never marks it handled.
                if(event?.hasBeenHandled == false) {
                    observer(values)
                    removeObserver(this)
                }
            }
        }
    })
}

fun LiveData<Event<CharacteristicAction>>.observeCharacteristicEvent(characteristic: BluetoothGattCharacteristic?,
                                                                     observer: (Event<CharacteristicAction>) -> Unit) {

    observeForever(object: Observer<Event<CharacteristicAction>?> {
        override fun onChanged(values: Event<CharacteristicAction>?) {

            // A null characteristic can never match, so the observer removes itself on the first
            // emission.
            if(characteristic == null) {
                this@observeCharacteristicEvent.removeObserver(this)
                return
            }

            if(values?.hasBeenHandled == false) {
                values.peekContent().characteristic?.let { responseCharacteristic ->
                    if(responseCharacteristic.uuid == characteristic.uuid) {
                        observer(values)
                        this@observeCharacteristicEvent.removeObserver(this)
                    }
                }
            }
        }
    })
}

fun <T> LiveData<T>.observeOnce(observer: (T) -> Unit) {
    observeForever(object: Observer<T> {
        override fun onChanged(values: T) {
            // Detaches after the first emission, whatever it holds, null included.
            observer(values)
            removeObserver(this)
        }
    })
}
