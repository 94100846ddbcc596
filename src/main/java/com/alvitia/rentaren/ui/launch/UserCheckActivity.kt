package com.alvitia.rentaren.ui.launch

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.alvitia.rentaren.MapAccess
import com.alvitia.rentaren.R
import com.alvitia.rentaren.di.InjectableActivity
import com.alvitia.rentaren.login.Login
import com.alvitia.rentaren.login.LoginActivity
import com.alvitia.rentaren.ui.user.UserViewModel
import com.rentaren.wdnetwork.vo.Status

/**
 * Once a valid token is held, checks the user behind it (users/phone) and opens the next screen:
 * the phone check through Login on a device where the phone was never confirmed, MapAccess
 * otherwise.
 */
open class UserCheckActivity : InjectableActivity() {

    /**
     * The message is indefinite, so it is kept here for goToLogin to dismiss.
     */
    var errorMsg: Snackbar? = null

    private lateinit var userViewModel: UserViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
    }

    fun goToLogin() {
        // An indefinite snackbar would otherwise stay over the login screen while it opens.
        errorMsg?.dismiss()
        startActivityAndFinish(LoginActivity::class.java)
    }

    /**
     * Stores the profile where the other screens read it (WatchmanPreferenceHelper.user and the
     * default preference "userProfile"), then goes on to Login with the phone to confirm by SMS, or
     * to MapAccess when CheckPhoneNumber already confirmed it on this device.
     */
    fun startNextActivity() {
        // Each call starts a new request and adds another observer.
        userViewModel.getPhone().observe(this, Observer { resource ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    // A SUCCESS is taken to carry data; a null body throws here.
                    val profileJson = Gson().toJson(resource.data!!.profile)
                    // Both stores are written before the next screen starts. apply() updates the
                    // in-memory preferences at once, so the next screen reads the new profile.
                    preferenceHelper.user = resource.data.profile
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putString("userProfile", profileJson)
                            .apply()

                    val intent: Intent
                    // true once the phone was confirmed on this device. Until then the user goes
                    // through Login with the stored phone parts.
                    if (preferenceHelper.firstEntryDone) {
                        intent = Intent(this, MapAccess::class.java)
                        intent.putExtra("userProfile", profileJson)
                    } else {
                        intent = Intent(this, Login::class.java)
                        intent.putExtra("phonecode", resource.data.countryCode)
                        intent.putExtra("phonenumber", resource.data.phone)
                    }
                    startActivity(intent)
                    // Finishing keeps back navigation from returning to this check.
                    finish()
                }
                // An error without a code becomes -1 and gets the generic message.
                Status.ERROR -> checkErrorCode(resource.error?.code ?: -1)
                else -> {
                }
            }
        })
    }

    /**
     * Shows the error until the user chooses to log in again; 401 gets the authentication message,
     * any other code the generic response message.
     */
    fun checkErrorCode(code: Int) {
        // Only 401 gets its own message; every other code, -1 included, is treated alike.
        val errorMessage = when (code) {
            401 -> R.string.login_err_usr_auth
            else -> R.string.login_err_resp
        }
        errorMsg = Snackbar.make(findViewById<View>(android.R.id.content), getString(errorMessage), Snackbar.LENGTH_INDEFINITE)
        errorMsg!!.view.setBackgroundColor(ContextCompat.getColor(this, R.color.red))
        errorMsg!!.setActionTextColor(ContextCompat.getColor(this, R.color.colorWhite))
        errorMsg!!.setAction(getString(R.string.launch_relogin)) { goToLogin() }
        errorMsg!!.show()
    }
}
