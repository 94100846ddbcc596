/*
 * Declares the Retrofit calls that obtain and refresh OAuth tokens. Both post to the same token
 * route with different bodies and return LiveData of ApiResponse.
 */
package com.rentaren.wdnetwork.api

import androidx.lifecycle.LiveData

import com.rentaren.wdnetwork.vo.Token
import com.rentaren.wdnetwork.vo.body.GetTokenBody
import com.rentaren.wdnetwork.vo.body.RefreshTokenBody

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * OAuth API Client Service Interface Definition
 */
interface OauthService {
    @POST("token")
    fun getToken(@Body body: GetTokenBody): LiveData<ApiResponse<Token>>

    @POST("token")
    fun refreshToken(@Body body: RefreshTokenBody): LiveData<ApiResponse<Token>>
}
