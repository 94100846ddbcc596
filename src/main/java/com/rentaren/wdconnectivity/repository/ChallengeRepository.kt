package com.rentaren.wdconnectivity.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.rentaren.common.util.AppExecutors
import com.rentaren.common.vo.models.DeviceInfo
import com.rentaren.wdconnectivity.api.ChallengeService
import com.rentaren.wdconnectivity.vo.watchman.CheckChallengeBody
import com.rentaren.wdconnectivity.vo.watchman.CheckChallengeResponse
import com.rentaren.wdconnectivity.vo.watchman.StartChallengeResponse
import com.rentaren.wdnetwork.repository.NetworkBoundResource
import com.rentaren.wdnetwork.vo.Resource
import com.rentaren.wdnetwork.vo.Status

import javax.inject.Singleton

@Singleton
@Open
class ChallengeRepository(
    private val appExecutors: AppExecutors,
    private val challengeService: ChallengeService
) {


    /**
     * One shared holder per repository, so every local start call returns the same LiveData and
     * overwrites the previous result.
     */
    private val _startLiveData: MutableLiveData<Resource<StartChallengeResponse>> = MutableLiveData()
    private val startLiveData: LiveData<Resource<StartChallengeResponse>>
        get() = _startLiveData

    private val _checkLiveData: MutableLiveData<Resource<CheckChallengeResponse>> = MutableLiveData()
    private val checkLiveData: LiveData<Resource<CheckChallengeResponse>>
        get() = _checkLiveData

    init {
        resetLiveData()
    }

    // Without a device challenge secret the server handles the challenge; otherwise it is answered locally.
    fun startChallenge(deviceInfo: DeviceInfo? = null) : LiveData<Resource<StartChallengeResponse>> {
        // Either secret being set selects the local path; with a null deviceInfo both safe calls
        // yield null, so the server is used.
        return if (deviceInfo?.challengeSecret == null && deviceInfo?.challengeSecret2 == null) {
            object : NetworkBoundResource<StartChallengeResponse>(appExecutors) {
                override fun createCall() = challengeService.startChallenge()
            }.asLiveData()
        } else {
            val response = StartChallengeResponse()
            response.status = "ok"
            // Smart cast is sound here because reaching this branch proves deviceInfo is non-null.
            response.sc = deviceInfo.initServerChallenge()
            // Set at once (callers are on the main thread), so a caller observing the returned
            // LiveData sees this value, never the previous challenge's.
            _startLiveData.value = Resource(Status.SUCCESS, response, null)
            return startLiveData
        }
    }

    fun checkChallenge(checkChallengeBody: CheckChallengeBody, deviceInfo: DeviceInfo? = null) : LiveData<Resource<CheckChallengeResponse>> {
        // Same selection rule as startChallenge; both calls must pass the same deviceInfo or the
        // two steps use different paths.
        return if (deviceInfo?.challengeSecret == null && deviceInfo?.challengeSecret2 == null) {
            object : NetworkBoundResource<CheckChallengeResponse>(appExecutors) {
                override fun createCall() = challengeService.checkChallenge(checkChallengeBody)
            }.asLiveData()
        } else {
            val response = CheckChallengeResponse()
            // The local answer is derived from the client response and client challenge in the
            // request body; an empty answer (cr does not match) is a refusal.
            response.sr = deviceInfo.initServerResponse(checkChallengeBody.cr, checkChallengeBody.cc)
            response.status = if (response.sr.isNullOrEmpty()) "ko" else "ok"
            _checkLiveData.value = Resource(Status.SUCCESS, response, null)
            return checkLiveData
        }
    }

    /**
     * Posting null clears stale results so a new observer of the shared LiveData does not receive
     * a previous challenge outcome.
     */
    fun resetLiveData() {
        _startLiveData.postValue(null)
        _checkLiveData.postValue(null)
    }

}
