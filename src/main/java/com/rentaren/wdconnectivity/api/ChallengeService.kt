/*
 * Declares Retrofit endpoints for a two-step challenge. startChallenge posts with no body, then
 * checkChallenge posts the client's answer in a CheckChallengeBody, and each call returns a
 * LiveData that emits an ApiResponse.
 */
package com.rentaren.wdconnectivity.api

import androidx.lifecycle.LiveData
import com.rentaren.wdconnectivity.vo.watchman.CheckChallengeBody
import com.rentaren.wdconnectivity.vo.watchman.CheckChallengeResponse
import com.rentaren.wdconnectivity.vo.watchman.StartChallengeResponse
import com.rentaren.wdnetwork.api.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface ChallengeService {
    @POST("challenge/start")
    fun startChallenge(
    ): LiveData<ApiResponse<StartChallengeResponse>>

    @POST("challenge/check-client")
    fun checkChallenge(
        @Body checkChallengeBody: CheckChallengeBody
    ): LiveData<ApiResponse<CheckChallengeResponse>>
}
