/*
 * Reacts to the result of writing the challenge response. Once the write is confirmed, it waits
 * briefly, then reads characteristic 0000ff05 and hands that read's events to a
 * WriteChallengeObserver for the same device.
 */
package com.rentaren.wdconnectivity.vo.watchman

import com.rentaren.common.util.Event
import com.rentaren.wdconnectivity.extensions.observeCharacteristicEvent
import com.rentaren.wdconnectivity.vo.CharacteristicAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * This class triggers after check challenge response call.
 * It observes the result of writing the challenge response to the characteristic
 */
class ChallengeResponseObserver(private val device: WDDevice) :
    (Event<CharacteristicAction>) -> Unit {
    override fun invoke(hashChar: Event<CharacteristicAction>) {
        // Both conditions must hold: an unhandled event whose action is a write. Reads and other
        // actions are ignored and nothing is posted.
        if (hashChar.getContentIfNotHandled() != null && hashChar.peekContent().action == CharacteristicAction.ACTION_WRITE) {
            Timber.v("Write challenge response")
            GlobalScope.launch {
                delay(100)
                // The read and its observer are set up on the main dispatcher, after the 100 ms
                // pause on a background coroutine.
                launch(Dispatchers.Main) {
                    device.wdManager.readCharacteristicData(device.gattCharacteristics["0000ff05"])
                        .observeCharacteristicEvent(
                            device.gattCharacteristics["0000ff05"],
                            WriteChallengeObserver(device)
                        )
                }
            }
        }
    }
}
