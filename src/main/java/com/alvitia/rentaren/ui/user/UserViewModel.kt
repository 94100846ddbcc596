package com.alvitia.rentaren.ui.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.alvitia.rentaren.repository.UserRepository
import com.alvitia.rentaren.util.WatchmanPreferenceHelper
import com.alvitia.rentaren.vo.user.GetPhoneResponse
import com.rentaren.wdnetwork.vo.Resource

import javax.inject.Inject

/**
 * ViewModel for the signed-in user's data.
 */
class UserViewModel @Inject constructor(
        private val preferences: WatchmanPreferenceHelper,
        private val userRepository: UserRepository) : ViewModel() {

    /**
     * The user's profile with the phone parts (users/phone); each call starts a new request.
     */
    fun getPhone(): LiveData<Resource<GetPhoneResponse>> = userRepository.getPhone()
}
