/*
 * Backs the login screen. It formats the phone number passed in the screen's arguments, and it
 * starts the phone check request using the stored user profile and a device id.
 */
package com.alvitia.rentaren.ui.login

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.alvitia.rentaren.repository.UserRepository
import com.alvitia.rentaren.util.WatchmanPreferenceHelper
import com.alvitia.rentaren.vo.body.CheckPhoneBody
import com.rentaren.wdnetwork.vo.Resource
import com.rentaren.wdnetwork.vo.response.StatusResponse
import javax.inject.Inject

/**
 * ViewModel for the login screen.
 */
class LoginViewModel @Inject constructor(
    private val preferences: WatchmanPreferenceHelper,
    private val userRepository: UserRepository
) :
    ViewModel() {

    /**
     * Joins the "phonecode" and "phonenumber" arguments with a space, and adds the space only when
     * a code exists. For example, "+34" and "600111222" give "+34 600111222", a missing code gives
     * "600111222", and a null bundle gives an empty string.
     */
    fun getPhoneNumber(bundle: Bundle?): String {
        var code = bundle?.getString("phonecode") ?: ""
        if(code.isNotEmpty()){
            code += " "
        }
        return code + (bundle?.getString("phonenumber")?:"")
    }

    /****************************************************************************
     * Function to send SMS to the user for the stored phone number
     ***************************************************************************/
    fun sendSMS(device_id : String): LiveData<Resource<StatusResponse>> = userRepository.checkPhone(CheckPhoneBody( preferences.user?.phone ?: "",  preferences.user?.countryCode?: "",device_id))

}
