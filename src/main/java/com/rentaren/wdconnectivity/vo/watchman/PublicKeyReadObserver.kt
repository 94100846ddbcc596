/*
 * Runs the second step of the challenge. After the start characteristic is read, it reads
 * characteristic 0000ff04 and sends both hex values to the challenge repository's checkChallenge.
 * An accepted response is passed to device.checkChallengeResponse. Any failed read, an ERROR, or a
 * response that is missing or not ok posts false to the device's _connectData.
 */
package com.rentaren.wdconnectivity.vo.watchman

import com.rentaren.common.util.Event
import com.rentaren.wdconnectivity.extensions.getHexValue
import com.rentaren.wdconnectivity.extensions.observeCharacteristicEvent
import com.rentaren.wdconnectivity.extensions.observeResource
import com.rentaren.wdconnectivity.vo.CharacteristicAction
import com.rentaren.wdnetwork.vo.Resource
import com.rentaren.wdnetwork.vo.Status
import timber.log.Timber

class PublicKeyReadObserver(private val device: WDDevice) :
    (Event<CharacteristicAction>) -> Unit {
    override fun invoke(startChar: Event<CharacteristicAction>) {
        Timber.v("Public key read")
        if (startChar.getContentIfNotHandled() != null && startChar.peekContent().action == CharacteristicAction.ACTION_READ) {
            //create new hex string from the read data.
            val publicKeyHex = startChar.peekContent().characteristic!!.getHexValue()
            device.wdManager.readCharacteristicData(device.gattCharacteristics["0000ff04"])
                .observeCharacteristicEvent(device.gattCharacteristics["0000ff04"]) { hashChar ->
                    Timber.v("Hash key read")
                    if (hashChar.getContentIfNotHandled() != null && hashChar.peekContent().action == CharacteristicAction.ACTION_READ) {
                        //create new hex string from the read data.
                        val hashKeyHex = hashChar.peekContent().characteristic!!.getHexValue()
                        // A null asset_id is sent as -1, alongside product_id and the whole
                        // deviceInfo.
                        val source =
                            device.connectivityRepository!!.challengeRepository.checkChallenge(
                                CheckChallengeBody(
                                    hashKeyHex,
                                    publicKeyHex,
                                    device.deviceInfo.product_id,
                                    device.deviceInfo.asset_id ?: -1
                                ), device.deviceInfo
                            )
                        // Statuses other than SUCCESS and ERROR, including a null resource, leave
                        // _connectData untouched, so only a final result decides the outcome.
                        source.observeResource { resource: Resource<CheckChallengeResponse>? ->
                            when (resource?.status) {
                                Status.SUCCESS -> {
                                    // A SUCCESS with null data, or with isOk() false, falls
                                    // through the elvis to posting false.
                                    resource?.data?.takeIf { it.isOk() }
                                        ?.let { device.checkChallengeResponse(it) }
                                        ?: device._connectData.postValue(false)
                                }
                                Status.ERROR -> {
                                    device._connectData.postValue(false)
                                    //TODO Handle error case
                                }
                                else -> {
                                    //Do nothing
                                }
                            }
                        }
                    } else {
                        // Reached when the hash event was already handled or was not a read.
                        device._connectData.postValue(false)
                    }
                }
        } else {
            device._connectData.postValue(false)
        }
    }
}
