/*
 * Exposes token requests as LiveData of Resource, each call wrapping one OauthService request in a
 * fresh NetworkBoundResource with no caching.
 */
package com.rentaren.wdnetwork.repository

import androidx.lifecycle.LiveData
import com.rentaren.common.util.AppExecutors
import com.rentaren.wdnetwork.api.ApiResponse
import com.rentaren.wdnetwork.api.OauthService
import com.rentaren.wdnetwork.vo.Resource
import com.rentaren.wdnetwork.vo.Token
import com.rentaren.wdnetwork.vo.body.GetTokenBody
import com.rentaren.wdnetwork.vo.body.RefreshTokenBody
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OauthRepository @Inject constructor(
    private val appExecutors: AppExecutors,
    private val oauthService: OauthService
) {
    
    /**
     * Builds the body from the credentials; constructing the anonymous resource calls createCall,
     * so each getToken call asks oauthService for a new LiveData.
     */
    fun getToken(userName: String, password: String): LiveData<Resource<Token>> {
        val body = GetTokenBody(userName, password)
        return object : NetworkBoundResource<Token>(appExecutors) {
    
            override fun createCall(): LiveData<ApiResponse<Token>> {
                return oauthService.getToken(body)
            }
        }.asLiveData()
    }
    
    /**
     * Same pattern as getToken, sending the stored refresh token to obtain a new Token.
     */
    fun refreshToken(refreshToken: String): LiveData<Resource<Token>> {
        val body = RefreshTokenBody(refreshToken)
        return object : NetworkBoundResource<Token>(appExecutors) {
    
            override fun createCall(): LiveData<ApiResponse<Token>> {
                return oauthService.refreshToken(body)
            }
        }.asLiveData()
    }
}
