/*
 * Keeps the OAuth token state for the UI and saves tokens through PreferenceHelper. Setting a
 * Credential logs in with it; setting null re-checks the stored token, returning it while valid,
 * refreshing it when expired and a refresh token exists, or reporting an expired-token error
 * otherwise. updateToken stores the expiry as an absolute time in milliseconds, so isExpired can
 * compare it with the clock.
 */
package com.rentaren.wdnetwork.ui.token

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.rentaren.common.util.PreferenceHelper
import com.rentaren.wdnetwork.repository.OauthRepository
import com.rentaren.wdnetwork.util.AbsentLiveData
import com.rentaren.wdnetwork.vo.Credential
import com.rentaren.wdnetwork.vo.Resource
import com.rentaren.wdnetwork.vo.ResponseError
import com.rentaren.wdnetwork.vo.Token
import javax.inject.Inject

class TokenViewModel @Inject constructor(
    oauthRepository: OauthRepository,
    private val preferenceHelper: PreferenceHelper
) : ViewModel() {

    /**
     * Shared by every branch of token, so stored-token and network results all publish through
     * this one LiveData.
     */
    private val result = MutableLiveData<Resource<Token>>()

    private val _credentialId: MutableLiveData<Credential> = MutableLiveData()
    val credentialId: LiveData<Credential>
        get() = _credentialId

    /**
     * When no auth token is stored, AbsentLiveData is returned, so observers get no Resource at
     * all instead of an error.
     */
    val token: LiveData<Resource<Token>> = Transformations.switchMap(credentialId) { credential ->
        if (credential == null) {
            //means we check token
            if (preferenceHelper.authToken.isEmpty()) {
                //empty token mean not login yet
                AbsentLiveData.create()
            } else {
                // expiresIn from preferences is already an epoch-millisecond deadline written by
                // updateToken, not the server's seconds count.
                val token = Token(
                    "Bearer",
                    preferenceHelper.expiresIn,
                    preferenceHelper.authToken,
                    preferenceHelper.refreshToken
                )

                //check if token expired then refresh
                if (isExpired(token)) {
                    if (token.refresh_token != null) {
                        returnToken(
                            oauthRepository.refreshToken(token.refresh_token)
                        )
                    } else {
                        // An expired token without a refresh token cannot be renewed, so an error
                        // coded 401 is reported with no data.
                        result.value = Resource.error(
                            ResponseError(
                                EXPIRED_TOKEN,
                                EXPIRED_TOKEN_MSG
                            ), null
                        )
                        result
                    }
                } else {
                    result.value = Resource.success(token)
                    result
                }
            }
        } else {
            returnToken(
                oauthRepository.getToken(
                    credential.username,
                    credential.password
                )
            )
        }
    }

    fun checkToken() {
        setCredentials(null)
    }

    /**
     * Null is always written, even when already null, so checkToken re-runs the check; a non-null
     * credential is written only when it differs from the current one.
     */
    fun setCredentials(credential: Credential?) {
        if (credential != null && _credentialId.value != credential) {
            _credentialId.value = credential
        } else if (credential == null) {
            _credentialId.value = credential
        }
    }

    /**
     * A stored expiresIn of -1, written when the server gave no lifetime, always counts as expired
     * because the clock is past it.
     */
    private fun isExpired(token: Token): Boolean {
        return token.expires_in == null || System.currentTimeMillis() > token.expires_in
    }

    private fun returnToken(
        tokenData: LiveData<Resource<Token>>
    ): LiveData<Resource<Token>> {
        // Each emission of tokenData saves any token it carries, then copies tokenData's current
        // value into the shared result.
        return Transformations.switchMap(tokenData) {
            it.data?.let { updateToken(it) }
            result.apply {
                value = tokenData.value
            }
        }
    }

    fun updateToken(token: Token) {
        preferenceHelper.authToken = token.let {
            it.access_token
        } ?: ""

        preferenceHelper.refreshToken = token.let {
            it.refresh_token
        } ?: ""

        // Converts the lifetime in seconds to a deadline: expires_in 3600 at time now gives now +
        // 3,600,000 ms; a missing value stores -1L.
        preferenceHelper.expiresIn = token.expires_in?.let {
            System.currentTimeMillis() + it * 1000
        } ?: -1L
    }


    companion object {
        const val EXPIRED_TOKEN = 401
        const val EXPIRED_TOKEN_MSG = "expired_token"
    }
}
