package com.rentaren.wdconnectivity.vo.watchman

import com.rentaren.common.util.Event
import com.rentaren.wdconnectivity.extensions.getInt16HexValue
import com.rentaren.wdconnectivity.vo.CharacteristicAction
import timber.log.Timber

/**
 * This class triggers after the challenge response has been written and the lock state read back
 * from 0000ff05. An unlocked device (1) finishes the challenge, enables its notifications and
 * reports the connection; anything else reports it as failed.
 */
class WriteChallengeObserver(private val device: WDDevice) :
    (Event<CharacteristicAction>) -> Unit {
    override fun invoke(lockChar: Event<CharacteristicAction>) {
        // Success needs a read event not yet handled whose 16-bit value equals
        // LOCK_STATE_UNLOCKED. A write event or an already handled event posts false.
        if (lockChar.getContentIfNotHandled() != null && lockChar.peekContent().action == CharacteristicAction.ACTION_READ
            && lockChar.peekContent().characteristic?.getInt16HexValue() == WDDevice.LOCK_STATE_UNLOCKED) {
            Timber.v("Device unlocked")
            // Notifications are enabled only after onChallengeEnd's own steps, if it calls the
            // callback.
            device.onChallengeEnd {
                device.enableNotifications()
                device._connectData.postValue(true)
            }
        } else {
            Timber.v("Device still locked")
            device._connectData.postValue(false)
        }
    }
}
