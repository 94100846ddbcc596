/*
 * Asks for a user name and, when the reset button is tapped, sends a password reset request
 * through the web API caller with the device's Android ID and that name. Callers set the callback,
 * the API caller and an optional default user before the dialog is created; the default user only
 * pre-fills the field.
 */
package com.alvitia.rentaren.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.EditText

import com.alvitia.rentaren.R
import com.alvitia.rentaren.login.LoginActivity
import com.alvitia.rentaren.utilities.api.WebApiCall
import com.alvitia.rentaren.utilities.api.WebApiDefs

class ResetPasswordDialog : DialogFragment() {
    private var callbacks: LoginActivity? = null
    private var webApiCall: WebApiCall? = null
    private var defaultUser: String = ""

    fun setCallback(apiCallbacks: LoginActivity) {
        callbacks = apiCallbacks
    }

    fun setApiCaller(apiCaller: WebApiCall) {
        webApiCall = apiCaller
    }

    fun setDefaultuser(user: String) {
        defaultUser = user
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater: LayoutInflater = activity!!.layoutInflater
        val dialogLayout = inflater.inflate(R.layout.reset_password, null)

        val userReset = dialogLayout.findViewById<EditText>(R.id.userReset)
        // An empty default leaves the field blank so the user types the name.
        if (defaultUser.isNotEmpty()) {
            userReset.setText(defaultUser)
        }
        builder.setView(dialogLayout)
                .setPositiveButton(R.string.button_reset_password,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                // Nothing is sent unless both setters were called and the field is
                                // not empty; the dialog still closes either way, because
                                // AlertDialog buttons dismiss it.
                                if (callbacks != null && webApiCall != null) {
                                    if (userReset.text != null) {
                                        if (userReset.text.isNotEmpty()) {
                                            val androidId = Settings.Secure.getString(activity!!.contentResolver, Settings.Secure.ANDROID_ID)
                                            // The array order is Android ID first, user name
                                            // second.
                                            webApiCall!!.apiCall(WebApiDefs.USER_RESET_PASSWORD, null, arrayOf(androidId, userReset.text.toString()))
                                        }
                                    }
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, id: Int) {
                        // Cancelling fires the dialog's cancel listeners before it is dismissed.
                        getDialog().cancel()
                    }
                })
        return builder.create()
    }
}
