package com.alvitia.rentaren.login

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.google.android.material.snackbar.Snackbar
import com.alvitia.rentaren.R
import com.alvitia.rentaren.dialogs.ResetPasswordDialog
import com.alvitia.rentaren.json_objects.Status as ApiStatus
import com.alvitia.rentaren.ui.launch.UserCheckActivity
import com.alvitia.rentaren.utilities.api.WebApiDefs
import com.rentaren.wdnetwork.vo.Credential
import com.rentaren.wdnetwork.vo.Status

import org.json.JSONObject

/**
 * Logs in with user name and password (oauth/token, password grant). A token is stored as the
 * launch stores it and the user goes on to the next screen; a refused login shows the error.
 */
class LoginActivity : UserCheckActivity() {

    private lateinit var userET: EditText
    private lateinit var passwordET: EditText
    private lateinit var loginBtn: Button
    private lateinit var loader: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Cleared in onDestroy only if this is still the stored instance.
        loginActivity = this

        userET = findViewById(R.id.userET)
        passwordET = findViewById(R.id.passwordET)
        loginBtn = findViewById(R.id.loginBtn)
        loader = findViewById(R.id.loader)

        // The token check of InjectableActivity reports to this activity only what the credentials
        // below bring: a stored token that is missing or empty gives no result here.
        checkOauthToken().observe(this, Observer { resource ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    loader.visibility = View.INVISIBLE
                    loginBtn.isEnabled = true
                    // A SUCCESS without a token is shown as code -1, which gives the generic
                    // message.
                    if (resource.data?.access_token != null) {
                        PreferenceManager
                                .getDefaultSharedPreferences(this@LoginActivity)
                                .edit()
                                .putString("oauth2token", resource.data.access_token)
                                .apply()
                        startNextActivity()
                    } else {
                        showLoginError(-1)
                    }
                }
                Status.ERROR -> {
                    loader.visibility = View.INVISIBLE
                    loginBtn.isEnabled = true
                    // A missing error code becomes -1, which gives the generic message.
                    showLoginError(resource.error?.code ?: -1)
                    // Drops the credentials held, so the same ones go out again on the next press.
                    if (tokenViewModel.credentialId.value != null) tokenViewModel.setCredentials(null)
                }
                else -> {
                }
            }
        })

        loginBtn.setOnClickListener {
            // Trims spaces and control characters around the user name; the password is kept as
            // typed, so its spaces count.
            val user = userET.text.toString().trim { it <= ' ' }
            val password = passwordET.text.toString()
            val credential = Credential(user, password)
            // TokenViewModel ignores the credentials it already holds (none after an error); only new
            // ones send a request.
            if (user.isNotEmpty() && password.isNotEmpty() && credential != tokenViewModel.credentialId.value) {
                // Hides the previous error so it does not stay over the new attempt.
                errorMsg?.dismiss()
                loader.visibility = View.VISIBLE
                loginBtn.isEnabled = false
                tokenViewModel.setCredentials(credential)
            }
        }

        findViewById<TextView>(R.id.forgotPasswordTV).setOnClickListener {
            val resetPasswordDialog = ResetPasswordDialog()
            resetPasswordDialog.setCallback(this)
            resetPasswordDialog.setApiCaller(webApiCall)
            resetPasswordDialog.setDefaultuser(userET.text.toString())
            resetPasswordDialog.show(fragmentManager, "resetPassword")
        }
    }

    /**
     * As at launch: 401 gets the authentication message, any other code the generic response
     * message.
     */
    private fun showLoginError(code: Int) {
        val errorMessage = when (code) {
            // For example 401 gives the authentication message, while 500 or -1 give the response
            // message.
            401 -> R.string.login_err_usr_auth
            else -> R.string.login_err_resp
        }
        errorMsg = Snackbar.make(findViewById(R.id.coordinatorLayout), getString(errorMessage), Snackbar.LENGTH_LONG)
        errorMsg!!.view.setBackgroundColor(ContextCompat.getColor(this, R.color.red))
        errorMsg!!.show()
    }

    /**
     * Answer to the password reset (code 25) sent by ResetPasswordDialog.
     */
    override fun onWebApiResult(nResultCode: Int, jsonResult: JSONObject?) {
        if (nResultCode == WebApiDefs.USER_RESET_PASSWORD) {
            // A null reply counts as a failure.
            val message = if (jsonResult != null && ApiStatus(jsonResult).isOk()) {
                R.string.reset_password_sent
            } else {
                R.string.login_err_resp
            }
            // The result may come off the UI thread, so the toast is posted to it.
            runOnUiThread { Toast.makeText(this, getString(message), Toast.LENGTH_LONG).show() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Identity check, so that destroying an older instance does not clear a newer one.
        if (loginActivity === this) loginActivity = null
    }

    companion object {
        /**
         * The login screen while it exists; MyFirebaseMessagingService stores a new push token in
         * its preferences when MapAccess is not there.
         */
        var loginActivity: LoginActivity? = null
    }
}
