/*
 * Groups three user-related server calls: fetching the phone, checking a phone body, and checking
 * a code by package name. Each returns a new LiveData of a Resource built from an anonymous
 * NetworkBoundResource. Its createCall forwards to the injected UserService, and all three use the
 * executors stored at construction.
 */
package com.alvitia.rentaren.repository

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import com.alvitia.rentaren.api.UserService
import com.alvitia.rentaren.vo.application.ApplicationInfoResponse
import com.alvitia.rentaren.vo.body.ApplicationInfoBody
import com.alvitia.rentaren.vo.body.CheckPhoneBody
import com.alvitia.rentaren.vo.user.GetPhoneResponse
import com.rentaren.common.util.AppExecutors
import com.rentaren.wdnetwork.api.ApiResponse
import com.rentaren.wdnetwork.repository.NetworkBoundResource
import com.rentaren.wdnetwork.vo.Resource
import com.rentaren.wdnetwork.vo.response.StatusResponse
import javax.inject.Inject

class UserRepository
@Inject
constructor(
    appExecutors: AppExecutors,
    internal val userService: UserService
) {

    // Assigned from the constructor argument in init and shared by all three resource builders.
    private val appExecutors: AppExecutors

    init {
        this.appExecutors = appExecutors
    }


    // Takes no input, yet each call still creates a separate resource and request.
    @MainThread
    fun getPhone(): LiveData<Resource<GetPhoneResponse>> {

        return object : NetworkBoundResource<GetPhoneResponse>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<GetPhoneResponse>> {
                return userService.getPhone()
            }
        }.asLiveData()
    }


    // The caller supplies the whole CheckPhoneBody, and the reply is a StatusResponse rather than
    // a typed payload.
    @MainThread
    fun checkPhone(body: CheckPhoneBody
    ): LiveData<Resource<StatusResponse>> {

        return object : NetworkBoundResource<StatusResponse>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<StatusResponse>> {
                return userService.checkPhone(body)
            }
        }.asLiveData()
    }

    @MainThread
    fun checkCode(packageName: String
    ): LiveData<Resource<ApplicationInfoResponse>> {
        // Builds the same body type that ApplicationRepository.information sends and expects the
        // same response type, but the request goes to the user service's checkCode.
        val body = ApplicationInfoBody(packageName)

        return object : NetworkBoundResource<ApplicationInfoResponse>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<ApplicationInfoResponse>> {
                return userService.checkCode(body)
            }
        }.asLiveData()
    }
}
