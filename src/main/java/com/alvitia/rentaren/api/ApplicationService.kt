/*
 * Retrofit endpoint that posts an ApplicationInfoBody to applications/info and returns the reply
 * to observers as a LiveData of an ApiResponse.
 */
package com.alvitia.rentaren.api

import androidx.lifecycle.LiveData

import com.alvitia.rentaren.vo.application.ApplicationInfoResponse
import com.alvitia.rentaren.vo.body.ApplicationInfoBody
import com.rentaren.wdnetwork.api.ApiResponse

import retrofit2.http.Body
import retrofit2.http.POST

interface ApplicationService {
    //
    // Application
    //
    @POST("applications/info")
    fun information(@Body body: ApplicationInfoBody): LiveData<ApiResponse<ApplicationInfoResponse>>
}
