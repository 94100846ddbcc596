/*
 * Retrofit endpoints for the user: fetching the phone number, checking a phone number, and
 * checking a code.
 */
package com.alvitia.rentaren.api

import androidx.lifecycle.LiveData

import com.alvitia.rentaren.vo.application.ApplicationInfoResponse
import com.alvitia.rentaren.vo.body.ApplicationInfoBody
import com.alvitia.rentaren.vo.body.CheckPhoneBody
import com.alvitia.rentaren.vo.user.GetPhoneResponse
import com.rentaren.wdnetwork.api.ApiResponse
import com.rentaren.wdnetwork.vo.response.StatusResponse

import retrofit2.http.Body
import retrofit2.http.POST

interface UserService {
    //
    // User
    //
    @POST("users/phone")
    fun getPhone(): LiveData<ApiResponse<GetPhoneResponse>>

    @POST("users/check-phone")
    fun checkPhone(@Body body: CheckPhoneBody): LiveData<ApiResponse<StatusResponse>>

    @POST("applications/info")
    fun checkCode(@Body body: ApplicationInfoBody): LiveData<ApiResponse<ApplicationInfoResponse>>
}
