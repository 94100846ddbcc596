/*
 * Runs a screen that waits for an SMS verification code and sends it, with the device's Android
 * ID, to a web API check. onCreate builds the views and reads an optional "date" extra. It then
 * shows a progress dialog that cannot be cancelled and starts a background countdown thread
 * together with Play services' SMS Retriever, whose broadcast reaches ParseSMS. A code, whether
 * parsed from the SMS or typed and confirmed, goes through APICallCheckSMS. onWebApiResult handles
 * SMS_CHECK_REQUEST replies by calling closeAll. The companion holds the thread, countdown, code
 * field and API call so that static code can reach the current screen, and onDestroy clears them.
 */
package com.alvitia.rentaren.login

import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.alvitia.rentaren.R
import com.alvitia.rentaren.di.InjectableActivity
import com.alvitia.rentaren.utilities.api.WebApiCall
import com.alvitia.rentaren.utilities.api.WebApiDefs

import org.json.JSONException
import org.json.JSONObject

class CheckPhoneNumber : InjectableActivity() {
    var mActivity: Activity? = null
    private var mDatetxstr: String? = ""
    private var mConfirmSMSButton: View? = null
    var mConnDialog: ProgressDialog? = null

    /**
     * Reads the shared mCountSeconds on every call, so each refresh shows the current count; at 30
     * the text ends "(<wait_msg> 30 <seconds>)".
     */
    fun getWaitingMessage(): String {
        return getString(R.string.waiting_sms_code) + " (" + getString(R.string.wait_msg) + " " + mCountSeconds.toString() + " " + getString(
            R.string.seconds
        ) + ")"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.check_sms_code)
        mActivity = this
        initViewComponents()
        // Must follow initViewComponents, which finds mConfirmSMSButton; called earlier, the !!
        // would throw.
        onClickListenerSMSConfirmButton()
        getIntentInfo()
        // Set before showWaitingDialog reads it for the first message and before the thread starts
        // decrementing it.
        mCountSeconds = 30
        showWaitingDialog()
        startWaitSMSThread()
    }

    private fun initViewComponents() {
        val openSansLight = Typeface.createFromAsset(assets, "fonts/OpenSans-Light.ttf")
        val khandBold = Typeface.createFromAsset(assets, "fonts/Khand-Bold.ttf")
        initToolbar(false)
        mSmsCode = findViewById(R.id.smscodeET)
        mSmsCode!!.setTypeface(openSansLight)
        // The second setTypeface replaces the first, so the field ends up in Khand-Bold.
        mSmsCode!!.setTypeface(khandBold)
        mConfirmSMSButton = findViewById(R.id.smsConfirmButton)
        // smsApiCall and android_id are companion fields that APICallCheckSMS reads with !!, so no
        // code may be sent before this runs.
        smsApiCall = WebApiCall(mActivity, this)
        android_id = Settings.Secure.getString(mActivity!!.contentResolver, Settings.Secure.ANDROID_ID)
    }

    private fun getIntentInfo() {
        val b = intent.extras
        if (b != null) {
            // Without extras or a "date" string, mDatetxstr keeps its initial value.
            if (b.getString("date") != null) {
                Log.i(TAG, "date = " + b.getString("date")!!)
                mDatetxstr = b.getString("date")
            }
        }
    }

    private fun showWaitingDialog() {
        val dialog_message = getWaitingMessage()
        mConnDialog = ProgressDialog(mActivity)
        mConnDialog!!.setTitle(getString(R.string.please_wait))
        mConnDialog!!.setMessage(dialog_message)
        // With cancelling off, the dialog closes only through its two buttons: Cancel stops the
        // countdown and finishes the screen, while Manual entry stops it and focuses the code
        // field.
        mConnDialog!!.setCancelable(false)
        mConnDialog!!.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            getString(R.string.cancel),
            DialogInterface.OnClickListener { dialog, which ->
                if (mWaitSMSThread != null) if (mWaitSMSThread!!.isAlive) {
                    // The loop sees the interrupt at its next check; if the thread is sleeping,
                    // its catch re-sets the flag so it still stops.
                    mWaitSMSThread!!.interrupt()
                    Log.i(TAG, "stop waitForSMS thread")
                }
                dialog.dismiss()
                mActivity!!.finish()
            })
        mConnDialog!!.setButton(
            DialogInterface.BUTTON_NEUTRAL,
            getString(R.string.manual_entry),
            DialogInterface.OnClickListener { dialog, which ->
                if (mWaitSMSThread != null) if (mWaitSMSThread!!.isAlive) {
                    mWaitSMSThread!!.interrupt()
                    Log.i(TAG, "stop waitForSMS thread")
                }
                dialog.dismiss()
                mSmsCode!!.requestFocus()
            })
        mConnDialog!!.show()
    }

    private fun startWaitSMSThread() {
        // The waitForSMS Thread is used as a Runnable, so its body runs on this new thread. The
        // countdown does not depend on the retriever, whose listeners do nothing.
        mWaitSMSThread = Thread(waitForSMS)
        Log.i("TAG", "start mWaitSMSThread thread")
        mWaitSMSThread!!.start()
        val client = SmsRetriever.getClient(this)
        val task = client.startSmsRetriever()
        task.addOnSuccessListener {
            // Successfully started retriever
        }
        task.addOnFailureListener {
            // Failed to start retriever
        }
        // Play services broadcasts the SMS it retrieved; only it holds the send permission.
        val filter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // From Android 13 a receiver must state whether it is exported; it has to be exported
        // because the broadcast comes from Play services, and the permission limits who can send
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(smsReceiver, filter, SMS_SEND_PERMISSION, null, Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(smsReceiver, filter, SMS_SEND_PERMISSION, null)
        }
    }

    private val smsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A null status or any non-SUCCESS status is ignored; a missing message becomes a
            // string too short for ParseSMS to act on.
            val status = intent.extras?.get(SmsRetriever.EXTRA_STATUS) as Status?
            if (status?.statusCode == CommonStatusCodes.SUCCESS) {
                ParseSMS(intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE) ?: "")
            }
        }
    }

    override fun onDestroy() {
        // Pairs with the registerReceiver call in startWaitSMSThread.
        unregisterReceiver(smsReceiver)
        // The countdown ends with its screen, and the companion lets go of the screen's views and
        // call; a screen made again (e.g. on rotation) sets them anew and counts from 30 alone.
        mWaitSMSThread?.interrupt()
        mWaitSMSThread = null
        mSmsCode = null
        smsApiCall = null
        super.onDestroy()
    }

    //click listener of the sms confirmation verification
    private fun onClickListenerSMSConfirmButton() {
        // A typed code takes the same path as a parsed one but is sent untrimmed.
        mConfirmSMSButton!!.setOnClickListener(View.OnClickListener { APICallCheckSMS(mSmsCode!!.text.toString()) })
    }

    /**
     * True only while the dialog exists and is on screen, so dismiss and setMessage are skipped
     * once it is gone.
     */
    fun checkConnDialog(): Boolean {
        return if (mConnDialog != null) {
            if (mConnDialog!!.isShowing) {
                true
            } else false
        } else false
    }

    private fun closeAll(status: Boolean) {
        // The dismiss runs on the calling thread, while the alert is built on the UI thread.
        if (checkConnDialog()) mConnDialog!!.dismiss()
        mActivity!!.runOnUiThread {
            val alertDialog =
                android.app.AlertDialog.Builder(mActivity).create()
            if (status) {
                alertDialog.setTitle(mActivity!!.getString(R.string.check_ok))
                alertDialog.setMessage(mActivity!!.getString(R.string.check_ok_msg))
            } else {
                alertDialog.setTitle(mActivity!!.getString(R.string.check_error))
                alertDialog.setMessage(mActivity!!.getString(R.string.check_error_msg))
            }
            alertDialog.setCancelable(false)
            alertDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                mActivity!!.getString(R.string.ok),
                DialogInterface.OnClickListener { dialog, which ->
                    if (status) {
                        // On success the first entry is marked done, ProfileInfo opens with a
                        // title, and both this screen and the Login screen (if held) finish; on
                        // failure only this screen closes.
                        preferenceHelper.firstEntryDone = true
                        dialog.dismiss()
                        val i = Intent(mActivity, ProfileInfo::class.java)
                        i.putExtra("title", mActivity!!.getString(R.string.profile_toolbar))
                        mActivity!!.startActivity(i)
                        mActivity!!.finish()
                        if (Login.loginactivity != null) {
                            Login.loginactivity!!.finish()
                        }
                    } else {
                        mActivity!!.finish()
                    }
                })
            alertDialog.show()
        }
    }

    /**
     * Called by the countdown thread after every tick but acts only on timeout, moving to the UI
     * thread to swap the progress dialog for an error alert that the user dismisses.
     */
    fun checkWaitSMSTimeout(timeout: Boolean) {
        if (timeout) {
            mActivity!!.runOnUiThread {
                if (checkConnDialog()) {
                    mConnDialog!!.dismiss()
                }
                val alertDialog = AlertDialog.Builder(mActivity!!).create()
                alertDialog.setTitle(mActivity!!.getString(R.string.errorsms))
                alertDialog.setMessage(mActivity!!.getString(R.string.errorsmsmsg))
                alertDialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    mActivity!!.getString(R.string.ok),
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                    })
                alertDialog.show()
            }
        }
    }

    // Counts down once per second, refreshing the waiting dialog until timeout or interruption
    private val waitForSMS = Thread {
        var timeout = false
        while (!timeout) {
            if (Thread.currentThread().isInterrupted) break
            Log.i(
                TAG,
                "mWaitSMSThread.interrupted() = " + Thread.currentThread().isInterrupted
            )
            try {
                // The view update is posted to the main thread because this loop runs in the
                // background. The message is refreshed before the decrement: it shows 30 and the
                // count drops to 29, and so on, until it shows 1, the count reaches 0, timeout is
                // set and the loop ends after the alert.
                mActivity!!.runOnUiThread { if (checkConnDialog()) mConnDialog!!.setMessage(getWaitingMessage()) }
                mCountSeconds--
                if (mCountSeconds <= 0) timeout = true
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                // sleep clears the interrupt flag, so it is restored here for the top-of-loop
                // check to exit; timeout is still false, so no alert follows.
                Thread.currentThread().interrupt()
            }
            checkWaitSMSTimeout(timeout)
        }
    }

    override fun onWebApiResult(type: Int, response: JSONObject?) {
        // Other request types and null responses are only logged.
        if (type == WebApiDefs.SMS_CHECK_REQUEST && response != null) {
            var status: String
            try {
                status = response.getString("status")
                Log.i("TAG", "status actualcall = $status")
                // Any status other than "ok" counts as a failure; a missing "status" key throws,
                // is logged, and neither result dialog appears.
                if (status == "ok") {
                    closeAll(true)
                } else {
                    closeAll(false)
                }
            } catch (e: JSONException) {
                Log.e(TAG, "JSONException", e)
            }
        } else {
            Log.i(TAG, "Bad request")
        }
    }

    companion object {
        /**
         * Only a sender holding this permission can deliver to smsReceiver.
         */
        private const val SMS_SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND"
        private var smsApiCall: WebApiCall? = null
        var TAG = "CheckPhoneNumber"
        /**
         * Shared by every instance; each onCreate replaces it and onDestroy clears it, so ParseSMS
         * and the dialog buttons act on the latest countdown.
         */
        var mWaitSMSThread: Thread? = null
        /**
         * This lives in the companion object, shared by every instance of this screen; each visit
         * sets it back to 30 in onCreate.
         */
        var mCountSeconds = 30
        var mSmsCode: EditText? = null
        private var android_id: String? = null
        /**
         * Stops the countdown first, so no timeout alert follows a received message.
         */
        fun ParseSMS(message: String) {
            if (mWaitSMSThread != null) {
                if (mWaitSMSThread!!.isAlive) {
                    mWaitSMSThread!!.interrupt()
                    Log.i(TAG, "stop waitForSMS thread")
                }
            }
            // Messages of 22 characters or fewer are ignored. Longer ones yield the seven
            // characters at indices 14 to 20, with leading and trailing characters up to and
            // including space trimmed, and the result is shown in the field and sent at once.
            if (message.length > 22) {
                // The code occupies characters 14..20 of the message
                var smsCode_txstring = message.substring(14, 21)
                smsCode_txstring = smsCode_txstring.trim { it <= ' ' }
                mSmsCode!!.setText(smsCode_txstring)
                APICallCheckSMS(smsCode_txstring)
            }
        }

        /**
         * Sends the device ID and code, in that order, as an SMS_CHECK_REQUEST.
         */
        fun APICallCheckSMS(smsCode: String) {
            val strings =
                arrayOf(android_id!!, smsCode)
            smsApiCall!!.apiCall(WebApiDefs.SMS_CHECK_REQUEST, strings)
        }
    }
}
