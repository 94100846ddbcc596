/*
 * Startup screen that gates entry on a secure lock screen, then fetches an OAuth token and checks
 * the app version before moving on. onCreate shows a dialog and stops if the device has no secure
 * keyguard; otherwise it observes checkOauthToken. On success it stores the access token in
 * default shared preferences, and only if KeyGuardUtils.tryEncrypt returns true does it call
 * checkApplicationVersion. That method either offers a store update or calls startNextActivity.
 * onActivityResult re-enters the same version check after a device-credential confirmation
 * succeeds, and finishes the activity otherwise.
 */
package com.alvitia.rentaren.ui.launch

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.snackbar.Snackbar
import com.alvitia.rentaren.R
import com.alvitia.rentaren.dialogs.Alert
import com.alvitia.rentaren.ui.application.ApplicationViewModel
import com.rentaren.wdnetwork.api.ApiClient
import com.rentaren.wdnetwork.vo.Status

class LaunchActivity : UserCheckActivity() {
    /**
     * Both view models are assigned in onCreate before any observer can fire;
     * checkApplicationVersion depends on applicationViewModel being set.
     */
    private lateinit var launchViewModel: LaunchViewModel
    private lateinit var applicationViewModel: ApplicationViewModel

    companion object {
        /**
         * Only results carrying this request code are handled in onActivityResult.
         */
        private const val REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)
        ApiClient(14, "YOUR_CLIENT_SECRET")

        // Both view models come from the same factory and are scoped to this activity.
        launchViewModel = ViewModelProviders.of(this@LaunchActivity, viewModelFactory).get(LaunchViewModel::class.java)
        applicationViewModel = ViewModelProviders.of(this@LaunchActivity, viewModelFactory).get(ApplicationViewModel::class.java)
        val tvLoading = findViewById<TextView>(R.id.cargando)
        tvLoading.typeface = Typeface.createFromAsset(assets, "fonts/OpenSans-Light.ttf")

        // Returning early here means the token check never starts. The positive button opens
        // security settings and finishes the activity; the negative button goes to login instead.
        if (!KeyGuardUtils.isKeyguardSecure(this)) {
            val mAlertDialog = AlertDialog.Builder(this).create()
            mAlertDialog.setTitle(R.string.screenlock_title)
            mAlertDialog.setMessage(getString(R.string.screenlock_error))
            mAlertDialog.setCancelable(false)
            mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok)) { dialog, _ ->
                val intent = Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS)
                startActivity(intent)
                finish()
                dialog.dismiss()
            }
            mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel)) { _, _ ->
                goToLogin()
            }
            mAlertDialog.show()
            return
        }

        // The observer reacts to LOADING, SUCCESS and ERROR; a null status does nothing.
        checkOauthToken().observe(this, Observer { resource ->
            when (resource?.status) {
                Status.LOADING -> {
                    findViewById<View>(R.id.cargando).visibility = View.VISIBLE
                    findViewById<View>(R.id.loader).visibility = View.VISIBLE
                }
                Status.SUCCESS -> {
                    findViewById<View>(R.id.cargando).visibility = View.INVISIBLE
                    findViewById<View>(R.id.loader).visibility = View.INVISIBLE
                    // Saved under the key "oauth2token". The data!! throws if a SUCCESS resource
                    // carries no data.
                    PreferenceManager
                            .getDefaultSharedPreferences(this@LaunchActivity)
                            .edit()
                            .putString("oauth2token", resource.data!!.access_token)
                            .apply()
                    // If tryEncrypt returns false, nothing further happens in this branch.
                    if (KeyGuardUtils.tryEncrypt(this@LaunchActivity)) {
                        checkApplicationVersion()
                    }
                }
                Status.ERROR -> {
                    findViewById<View>(R.id.cargando).visibility = View.INVISIBLE
                    findViewById<View>(R.id.loader).visibility = View.INVISIBLE
                    // A 401 maps to the user-auth message; any other code, or a null error, maps
                    // to the generic response message.
                    val errorMessage = when (resource.error?.code) {
                        401 -> {
                            R.string.login_err_usr_auth
                        }
                        else -> {
                            R.string.login_err_resp
                        }
                    }
                    // LENGTH_INDEFINITE keeps the red snackbar visible until its relogin action
                    // sends the user to login.
                    errorMsg = Snackbar.make(findViewById<View>(R.id.coordinatorLayout), getString(errorMessage), Snackbar.LENGTH_INDEFINITE)
                    errorMsg!!.view.setBackgroundColor(ContextCompat.getColor(this@LaunchActivity, R.color.red))
                    errorMsg!!.setActionTextColor(ContextCompat.getColor(this@LaunchActivity, R.color.colorWhite))
                    errorMsg!!.setAction(getString(R.string.launch_relogin)) { goToLogin() }
                    errorMsg!!.show()
                }
                null -> {}
            }
        })

    }

    private fun checkApplicationVersion() {
        // The app's own package name identifies which application's information is requested.
        val packageName = applicationContext.packageName
        applicationViewModel.getInformation(packageName).observe(this, Observer { resource ->
            when (resource?.status) {
                Status.LOADING -> {
                }
                Status.SUCCESS -> {

                    // Installed version code is 85; a higher one means an update is available
                    if (resource.data!!.android_version > 85) {
                        // For example, a reported android_version of 86 shows this dialog, while
                        // 85 or lower falls through to startNextActivity.
                        val alert = Alert(this, R.string.app_update_title, R.string.app_update_message)
                        alert.setPositiveButton(R.string.common_google_play_services_update_button,
                                DialogInterface.OnClickListener { dialog, _ ->
                                    dialog!!.cancel()
                                    val viewIntent = Intent("android.intent.action.VIEW",
                                            Uri.parse("market://details?id=" + applicationContext.packageName))
                                    startActivity(viewIntent)
                                    finish()
                                })
                        alert.show()
                    } else {
                        startNextActivity()
                    }
                }
                Status.ERROR -> {
                    // A missing error code is passed on as -1.
                    checkErrorCode(resource.error?.code ?: -1)
                }
                null -> {}
            }

        })
    }

    override fun onActivityResult(
            requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code is ignored.
        if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
            if (resultCode == Activity.RESULT_OK) {
                // The user successfully confirmed their credentials.
                checkApplicationVersion()
            } else {
                // If the user cancelled the confirmation
                // or if authentication failed, close the app.
                Toast.makeText(this, "Authentication failed.", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
}
